/*
 * A SpiceManager whose only change is that constructing it sets the shared Ln logging level to
 * Log.ERROR, silencing lower-level library logs.
 */
package com.prinenor.indeemo.app;

import android.util.Log;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;

import roboguice.util.temp.Ln;

/**
 * Just a spice manager with quieter logging
 */
public class SilentSpiceManager extends SpiceManager {

    public SilentSpiceManager(Class<? extends SpiceService> spiceServiceClass) {
        super(spiceServiceClass);
        Ln.getConfig().setLoggingLevel(Log.ERROR);
    }
}
