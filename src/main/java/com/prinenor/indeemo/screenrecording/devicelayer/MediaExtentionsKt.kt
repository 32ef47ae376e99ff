/*
 * MediaRecorder helpers: stopSafe blocks the calling thread 400 ms before stop, and stopReset then
 * resets.
 */
@file:JvmName("MediaExtentionsKt")

package com.prinenor.indeemo.screenrecording.devicelayer

import android.media.MediaRecorder

fun MediaRecorder.stopReset() {
    stopSafe()
    reset()
}

fun MediaRecorder.stopSafe() {
    Thread.sleep(400)
    stop()
}
