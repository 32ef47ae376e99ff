package com.prinenor.indeemo.videorecording

/**
 * Forwards to bindCaptureUsecase with no extra steps.
 */
private suspend fun BlurVideoCameraFragment.runBindCaptureUsecase() = bindCaptureUsecase()
