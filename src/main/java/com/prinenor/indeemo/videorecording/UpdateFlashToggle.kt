/*
 * Rebinds recording and analysis for the lens at cameraIndex. It then shows the torch button when
 * currentCamera has a flash unit and hides it, keeping its space, otherwise. With no camera it
 * leaves the button as it was.
 */
package com.prinenor.indeemo.videorecording

import android.view.View

internal suspend fun BlurVideoCameraFragment.updateFlashToggle() {
    bindCaptureUsecase()
    currentCamera?.let {
        if (it.cameraInfo.hasFlashUnit()) {
            fragmentCameraBinding.toggleFlash.visibility = View.VISIBLE
        } else {
            fragmentCameraBinding.toggleFlash.visibility = View.INVISIBLE
        }
    }
}
