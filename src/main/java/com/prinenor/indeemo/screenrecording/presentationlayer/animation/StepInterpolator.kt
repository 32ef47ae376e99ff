/*
 * Interpolator that jumps from 0 to 1: with dutyCycle 0.5, input 0.49 gives 0 and 0.5 gives 1.
 */
package com.prinenor.indeemo.screenrecording.presentationlayer.animation

import android.view.animation.Interpolator

class StepInterpolator(internal var dutyCycle: Float) : Interpolator {

    override fun getInterpolation(input: Float): Float {
        return if (input < dutyCycle) 0f else 1f
    }
}
