/*
 * A RoboSpice SpiceManager that, when built with an activity, pins that activity to its current
 * orientation each time a request is executed, and lowers RoboGuice Ln logging to errors only.
 */
package com.prinenor.indeemo.app;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;

import com.prinenor.indeemo.activity.ActionBarActivitySpiced;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import roboguice.util.temp.Ln;

/**
 * Locks the activity's orientation whenever a request is executed.
 */
public class FreezingSpiceManager extends SpiceManager {

    private ActionBarActivitySpiced activity;

    public FreezingSpiceManager(Class<? extends SpiceService> spiceServiceClass) {
        super(spiceServiceClass);
        Ln.getConfig().setLoggingLevel(Log.ERROR);
    }

    /**
     * Only this constructor sets the activity; a manager made with the one-argument constructor
     * executes requests without touching orientation.
     */
    public FreezingSpiceManager(ActionBarActivitySpiced activity, Class<? extends SpiceService> spiceServiceClass) {
        this(spiceServiceClass);
        this.activity = activity;
    }

    @Override
    public <T> void execute(SpiceRequest<T> request, RequestListener<T> requestListener) {
        // Orientation is fixed before the request is handed to the superclass.
        freezeOrientation();
        super.execute(request, requestListener);
    }

    private void freezeOrientation() {
        if (activity != null) {
            // Any orientation other than landscape, including undefined, is locked as portrait; a
            // device held sideways gets SCREEN_ORIENTATION_LANDSCAPE.
            int orientation = activity.getResources().getConfiguration().orientation;
            activity.setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public ActionBarActivitySpiced getActivity() {
        return activity;
    }
}
