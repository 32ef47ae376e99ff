/*
 * Stand-in for the `simulateClick` helper of the CameraX basic sample
 * (com.android.example.cameraxbasic.utils), which no registry serves. Written from its one caller,
 * PhotoBlurCameraFragment, which presses the shutter button when volume-down is pressed.
 */
package com.android.example.cameraxbasic.utils

import android.widget.ImageButton

/** How long the button shows as pressed, in milliseconds. */
private const val PRESSED_MILLIS = 100L

/** Clicks the button as a touch would: runs its click listener and shows it pressed for a moment. */
fun ImageButton.simulateClick() {
    performClick()
    isPressed = true
    invalidate()
    postDelayed({
        isPressed = false
        invalidate()
    }, PRESSED_MILLIS)
}
