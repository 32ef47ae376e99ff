/*
 * Watches the device's cellular and Wi-Fi networks through the Android connectivity callback and
 * turns each availability and loss callback into an RxJava event. A caller registers the callback
 * with enable, unregisters it with disable, and subscribes to onNetworkAvailable or onNetworkLost
 * to receive the affected Network.
 */
package com.prinenor.indeemo.manager.internetconnection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class ConnectionStateMonitor extends ConnectivityManager.NetworkCallback {

    /**
     * Both streams are PublishSubjects, so a subscriber receives only the callbacks that arrive
     * after it subscribes; earlier events are not replayed.
     */
    private final PublishSubject<Network> onNetworkAvailableSubject = PublishSubject.<Network>create();
    private final PublishSubject<Network> onNetworkLostSubject = PublishSubject.<Network>create();

    private final NetworkRequest networkRequest;

    public ConnectionStateMonitor() {
        // Android accepts a network matching any one of the transport types added to a request, so
        // either cellular or Wi-Fi networks trigger the callbacks.
        networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
    }

    public void enable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Once registered, the system calls onAvailable and onLost on this object; disable needs a
        // Context again to reach the same service and remove it.
        connectivityManager.registerNetworkCallback(networkRequest, this);
    }

    public void disable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(this);
    }

    @Override
    public void onAvailable(Network network) {
        onNetworkAvailableSubject.onNext(network);
    }

    @Override
    public void onLost(Network network) {
        onNetworkLostSubject.onNext(network);
    }

    public Observable<Network> onNetworkAvailable() {
        return onNetworkAvailableSubject;
    }

    public Observable<Network> onNetworkLost() {
        return onNetworkLostSubject;
    }
}
