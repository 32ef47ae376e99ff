/*
 * Forwards to showVideo; onRecordingFinalized calls it with a Finalize event.
 */
package com.prinenor.indeemo.videorecording

import androidx.camera.video.VideoRecordEvent

internal suspend fun BlurVideoCameraFragment.showCapturedVideo(event: VideoRecordEvent) = showVideo(event)
