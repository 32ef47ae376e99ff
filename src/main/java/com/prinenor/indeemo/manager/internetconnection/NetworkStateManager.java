/*
 * Process-wide singleton that relays connectivity events from its own ConnectionStateMonitor into
 * two subjects, giving callers plain availability and loss signals. enable and disable pass
 * straight through to the monitor's registration, so events flow only after enable has been called
 * with a Context. The relay subscriptions are made once in the private constructor and are held
 * for the singleton's lifetime.
 */
package com.prinenor.indeemo.manager.internetconnection;

import android.content.Context;
import android.net.NetworkInfo;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class NetworkStateManager {

    /**
     * The streams are typed as Object so that a Network from the monitor and a bare new Object
     * from a receiver can both be emitted as a simple signal.
     */
    private final PublishSubject<Object> onNetworkAvailableSubject = PublishSubject.create();
    private final PublishSubject<Object> onNetworkLostSubject = PublishSubject.create();

    private NetworkStateReceiver networkStateReceiver;

    private ConnectionStateMonitor connectionStateMonitor;

    private NetworkStateManager() {
        connectionStateMonitor = new ConnectionStateMonitor();

        // Subscribing a subject to the monitor's stream forwards every Network into this manager's
        // subject, along with any completion or error.
        connectionStateMonitor
                .onNetworkAvailable()
                .subscribe(onNetworkAvailableSubject);

        connectionStateMonitor
                .onNetworkLost()
                .subscribe(onNetworkLostSubject);
    }

    public Observable<Object> onNetworkAvailable() {
        return onNetworkAvailableSubject;
    }

    public Observable<Object> onNetworkLost() {
        return onNetworkLostSubject;
    }

    public void enable(Context context) {
        connectionStateMonitor.enable(context);
    }

    public void disable(Context context) {
        connectionStateMonitor.disable(context);
    }

    private NetworkStateReceiver prepareNetworkStateReceiver() {
        // Both callbacks ignore the NetworkInfo argument and emit a fresh Object as a bare signal.
        return new NetworkStateReceiver() {
            @Override
            public void onNetworkAvailable(NetworkInfo activeNetworkInfo) {
                onNetworkAvailableSubject.onNext(new Object());
            }

            @Override
            public void onNetworkLost(NetworkInfo activeNetworkInfo) {
                onNetworkLostSubject.onNext(new Object());
            }
        };
    }

    public static NetworkStateManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * The holder class is initialised only when getInstance first reads INSTANCE, and JVM class
     * initialisation guarantees that the manager is built once, even across threads.
     */
    private static class SingletonHelper{
        private static final NetworkStateManager INSTANCE = new NetworkStateManager();
    }

}
