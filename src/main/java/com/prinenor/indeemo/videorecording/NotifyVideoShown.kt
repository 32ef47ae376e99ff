/*
 * Turns orientation tracking back on after a recording and passes the saved video's path to the
 * main activity.
 */
package com.prinenor.indeemo.videorecording

import com.prinenor.indeemo.app.TweekabooApp

internal fun BlurVideoCameraFragment.notifyVideoShown(filePath: String) {
    orientationListener?.enable()
    TweekabooApp.getInstance().mainActivity?.handleCameraVideo(filePath, false, true)
}
