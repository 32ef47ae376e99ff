package com.prinenor.indeemo.screens.main.activity

import android.view.View
import android.view.ViewTreeObserver

/**
 * Removes itself from the snack bar view's tree observer on the first pre-draw pass.
 */
class SnackBarPreDrawListener(private val snackBarView: View) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        snackBarView.viewTreeObserver.removeOnPreDrawListener(this)
        // Returning true lets the current draw pass proceed.
        return true
    }
}
