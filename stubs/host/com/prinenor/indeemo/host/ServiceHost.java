package com.prinenor.indeemo.host;

import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the system's running of the app's own services, which Robolectric only records:
 * a service the app starts or binds is created, started (onStartCommand) and bound (onBind, then
 * the connection hears of it) on the main looper, as on a device, and destroyed once it is
 * neither bound nor started (stopService, which AppHost hands on). Services of other apps stay
 * Robolectric's. AppRunner installs it. Not part of the app.
 */
@Implements(Instrumentation.class)
public class ServiceHost extends ShadowInstrumentation {

    private final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();
    private final Set<ComponentName> started = new HashSet<>();
    private final Map<ServiceConnection, ComponentName> bindings = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private int startId;

    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName component = ownComponent(intent);
        if (component == null) {
            return super.startService(intent);
        }
        main.post(() -> {
            started.add(component);
            service(component, intent).onStartCommand(intent, 0, ++startId);
        });
        return component;
    }

    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName component = ownComponent(intent);
        if (component == null) {
            return super.bindService(intent, connection, flags);
        }
        bindings.put(connection, component);
        main.post(() -> {
            if (bindings.get(connection) == component) {
                connection.onServiceConnected(component, service(component, intent).onBind(intent));
            }
        });
        return true;
    }

    @Override
    protected void unbindService(ServiceConnection connection) {
        ComponentName component = bindings.remove(connection);
        if (component == null) {
            super.unbindService(connection);
            return;
        }
        main.post(() -> stopIfUnused(component));
    }

    /** The app stopped its service: it ends once nothing is bound to it. */
    void stopped(Intent intent) {
        ComponentName component = ownComponent(intent);
        if (component != null && started.remove(component)) {
            stopIfUnused(component);
        }
    }

    private void stopIfUnused(ComponentName component) {
        if (!started.contains(component) && !bindings.containsValue(component) && running.containsKey(component)) {
            running.remove(component).destroy();
        }
    }

    private Service service(ComponentName component, Intent intent) {
        if (!running.containsKey(component)) {
            try {
                Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                // Kept before onCreate, which may let the main looper run the next start or bind.
                running.put(component, Robolectric.buildService(type, intent));
                running.get(component).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return running.get(component).get();
    }

    private static ComponentName ownComponent(Intent intent) {
        ComponentName component = intent.getComponent();
        String app = RuntimeEnvironment.getApplication().getPackageName();
        return component != null && app.equals(component.getPackageName()) ? component : null;
    }
}
