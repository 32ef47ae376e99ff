/*
 * Stand-in for com.gc.materialdesign.views.ProgressBarCircularIndeterminate (the MaterialDesign
 * view library, which no registry serves here). Written from the app's layouts and callers, which
 * inflate it and only show or hide it.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning circle that turns without end while the view is visible.
 */
public class ProgressBarCircularIndeterminate extends ProgressBar {

    public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
