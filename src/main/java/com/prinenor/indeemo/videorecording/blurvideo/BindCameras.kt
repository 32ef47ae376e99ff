/*
 * Awaits the camera provider, drops all bindings, then probes the default back and front cameras
 * in order. Each camera that is present is bound without use cases just to read its supported
 * qualities, and a capability entry is appended to cameraCapabilities. A failure on one camera is
 * sent to Crashlytics and logged, then the loop continues with the next camera.
 */
package com.prinenor.indeemo.videorecording.blurvideo

import android.util.Log
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.concurrent.futures.await
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal suspend fun MLKitSampleCameraXVideoFragment.bindCameras() {
    val cameraProvider = ProcessCameraProvider.getInstance(requireContext()).await()

    cameraProvider.unbindAll()

    for (cameraSelector in arrayOf(CameraSelector.DEFAULT_BACK_CAMERA, CameraSelector.DEFAULT_FRONT_CAMERA)) {
        try {
            // bind without use cases to read camera.cameraInfo and query capabilities
            if (cameraProvider.hasCamera(cameraSelector)) {
                val camera = cameraProvider.bindToLifecycle(requireActivity(), cameraSelector)
                var qualities = QualitySelector.getSupportedQualities(camera.cameraInfo)
                // Only SD is kept, so a camera without SD still gets an entry, with an empty list.
                qualities = qualities.filter { quality ->
                    listOf(Quality.SD).contains(quality)
                }
                cameraCapabilities.add(MLKitSampleCameraXVideoFragment.CameraCapability(cameraSelector, qualities))
            }
        } catch (exc: Exception) {
            // Crashlytics
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.recordException(exc)
            Log.e(MLKitSampleCameraXVideoFragment.TAG, "Camera Face $cameraSelector is not supported")
        }
    }
}
