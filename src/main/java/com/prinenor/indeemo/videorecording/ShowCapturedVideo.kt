package com.prinenor.indeemo.videorecording

import androidx.camera.video.VideoRecordEvent

/**
 * Forwards the recording event unchanged to showVideo.
 */
private suspend fun BlurVideoCameraFragment.showCapturedVideo(event: VideoRecordEvent) = showVideo(event)
