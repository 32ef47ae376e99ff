/*
 * Stand-in for com.kaopiz.kprogresshud.KProgressHUD (the KProgressHUD library, which no registry
 * serves here). Written from the app's callers: a modal progress dialog with a spinner or a
 * determinate bar, an optional label, and the fluent create/setStyle/setLabel/setCancellable/
 * setMaxProgress/setProgress/show/dismiss/isShowing members they use.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress HUD: a small dark rounded panel in the middle of the screen that shows a spinner
 * ({@link Style#SPIN_INDETERMINATE}) or a bar filled up to {@link #setProgress(int)} out of
 * {@link #setMaxProgress(int)} ({@link Style#ANNULAR_DETERMINATE}), with the label under it.
 * The dialog is built on {@link #show()}. Every member may be called from any thread; the work on
 * the dialog runs on the main thread.
 */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE, ANNULAR_DETERMINATE
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Style style = Style.SPIN_INDETERMINATE;
    private String label;
    private boolean cancellable = true;
    private int maxProgress = 100;
    private int progress;
    private Dialog dialog;
    private ProgressBar progressBar;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * When false, neither the back key nor a tap outside closes the HUD; only dismiss() does.
     */
    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        if (dialog != null) {
            runOnMain(() -> dialog.setCancelable(cancellable));
        }
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        if (progressBar != null) {
            runOnMain(() -> progressBar.setMax(maxProgress));
        }
        return this;
    }

    /**
     * Moves the determinate bar; ignored by the spinner style.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (progressBar != null) {
            runOnMain(() -> progressBar.setProgress(progress));
        }
    }

    public KProgressHUD show() {
        runOnMain(() -> {
            if (dialog == null) {
                dialog = buildDialog();
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        });
        return this;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        runOnMain(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    private Dialog buildDialog() {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(padding, padding, padding, padding);
        panel.setMinimumWidth((int) (100 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(10 * density);
        panel.setBackground(background);

        if (style == Style.ANNULAR_DETERMINATE) {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setIndeterminate(false);
            progressBar.setMax(maxProgress);
            progressBar.setProgress(progress);
            panel.addView(progressBar, new LinearLayout.LayoutParams((int) (160 * density),
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            panel.addView(progressBar);
        }

        if (label != null) {
            TextView labelView = new TextView(context);
            labelView.setText(label);
            labelView.setTextColor(Color.WHITE);
            labelView.setGravity(Gravity.CENTER);
            labelView.setPadding(0, (int) (8 * density), 0, 0);
            panel.addView(labelView);
        }

        Dialog hud = new Dialog(context);
        hud.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hud.setContentView(panel);
        Window window = hud.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
        hud.setCancelable(cancellable);
        hud.setCanceledOnTouchOutside(cancellable);
        return hud;
    }

    private void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
