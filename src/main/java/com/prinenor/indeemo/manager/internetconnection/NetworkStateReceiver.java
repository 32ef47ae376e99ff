package com.prinenor.indeemo.manager.internetconnection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives the connectivity-change broadcast and reports it as one of two events: a connected
 * active network, or none. activeNetworkInfo is null when there is no active network at all.
 */
public abstract class NetworkStateReceiver extends BroadcastReceiver {

    public abstract void onNetworkAvailable(NetworkInfo activeNetworkInfo);

    public abstract void onNetworkLost(NetworkInfo activeNetworkInfo);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            onNetworkAvailable(activeNetworkInfo);
        } else {
            onNetworkLost(activeNetworkInfo);
        }
    }
}
