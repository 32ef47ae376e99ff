/*
 * Forwards the video record event unchanged to the fragment's showVideo.
 */
package com.prinenor.indeemo.videorecording.blurvideo

import androidx.camera.video.VideoRecordEvent

internal suspend fun MLKitSampleCameraXVideoFragment.showRecordedVideo(event:VideoRecordEvent) {
    showVideo(event)
}
