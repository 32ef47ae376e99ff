/*
 * Re-enables orientation tracking, then passes the video path to the main activity's
 * handleCameraVideo, if one exists.
 */
package com.prinenor.indeemo.videorecording.blurvideo

import com.prinenor.indeemo.app.TweekabooApp

internal suspend fun MLKitSampleCameraXVideoFragment.handOffVideo(filePath:String) {
    orientationListener?.enable()
    TweekabooApp.getInstance().mainActivity?.handleCameraVideo(
        filePath,
        false,
        true
    )
}
