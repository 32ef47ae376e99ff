/*
 * Forwards to bindCaptureUsecase; onCameraProviderReady calls it once the lens probe finishes.
 */
package com.prinenor.indeemo.videorecording

internal suspend fun BlurVideoCameraFragment.runBindCaptureUsecase() = bindCaptureUsecase()
