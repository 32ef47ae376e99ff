/*
 * Stand-in for com.gc.materialdesign.views.ProgressBarIndeterminate (the MaterialDesign view
 * library, which no registry serves here). Written from the app's layouts and callers, which
 * inflate it and only show or hide it.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A thin horizontal bar whose fill runs without end while the view is visible.
 */
public class ProgressBarIndeterminate extends ProgressBar {

    public ProgressBarIndeterminate(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
    }
}
