/*
 * Adds Chronometer helpers that shift its base against elapsed realtime, and an Animator helper
 * that ends a blink with its view fully visible.
 */
@file:JvmName("ViewExtentionsKt")

package com.prinenor.indeemo.screenrecording.presentationlayer

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.SystemClock
import android.view.View
import android.widget.Chronometer

fun Chronometer.startFromZero() {
    this.base = SystemClock.elapsedRealtime()
    start()
}

fun Chronometer.startFromValue(value : Long) {
    this.base = SystemClock.elapsedRealtime() + value
    start()
}

/**
 * A Chronometer shows now minus base, so this returns the negated displayed time: showing 5 s
 * gives -5000, and startFromValue(-5000) puts base 5000 ms back, showing 5 s again.
 */
fun Chronometer.getValue(): Long {
    return this.base - SystemClock.elapsedRealtime()
}

fun Chronometer.stopReset() {
    this.base = SystemClock.elapsedRealtime()
    this.stop()
}

/**
 * Pauses rather than cancels, then sets alpha to 1 on each View target, recursing through nested
 * AnimatorSets.
 */
fun Animator.stopBlinking() {
    pause()
    if (this is ObjectAnimator) {
        if (this.target is View) {
            (this.target as View).alpha = 1f
        }
    } else if (this is AnimatorSet) {
        childAnimations.forEach { it.stopBlinking() }
    }
}
