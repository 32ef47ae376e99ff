/*
 * Init-time entry point that simply delegates to bindCaptureUsecase on the fragment.
 */
package com.prinenor.indeemo.videorecording.blurvideo

internal suspend fun MLKitSampleCameraXVideoFragment.bindCaptureOnInit() {
    bindCaptureUsecase()
}
