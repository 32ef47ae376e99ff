/*
 * Probes which lenses the device has and which of HD and SD each one can record, filling the
 * fragment's cameraCapabilities list that later binding reads by index. It sets lensFacing and
 * unbinds everything first. It then binds each present lens to the activity with no use cases,
 * only to read its camera info. A lens whose bind or query throws is reported to Crashlytics and
 * logged, and gets no entry, so the list can end up with zero, one or two items.
 */
package com.prinenor.indeemo.videorecording

import android.util.Log
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.concurrent.futures.await
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal suspend fun BlurVideoCameraFragment.bindCameras() {
    val cameraProvider = ProcessCameraProvider.getInstance(requireContext()).await()

    // select back camera as a default, or front camera otherwise
    lensFacing = when {
        // Back wins when both lenses exist. With neither present the probe throws here, before any
        // lens is listed, and the exception reaches whoever awaits enumerationDeferred.
        cameraProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) -> CameraSelector.LENS_FACING_BACK
        cameraProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) -> CameraSelector.LENS_FACING_FRONT
        else -> throw IllegalStateException("Back and front camera are unavailable")
    }

    cameraProvider.unbindAll()

    for (camSelector in arrayOf(CameraSelector.DEFAULT_BACK_CAMERA, CameraSelector.DEFAULT_FRONT_CAMERA)) {
        try {
            // just get the camera.cameraInfo to query capabilities
            // we are not binding anything here
            if (cameraProvider.hasCamera(camSelector)) {
                val camera = cameraProvider.bindToLifecycle(requireActivity(), camSelector)
                QualitySelector
                    .getSupportedQualities(camera.cameraInfo)
                    .filter { quality ->
                        listOf(Quality.HD, Quality.SD).contains(quality)
                    }.also {
                        // Entries follow the array order, back first, so index 0 is the back lens
                        // whenever it bound. A lens that reports neither HD nor SD still gets an
                        // entry, with an empty quality list.
                        cameraCapabilities.add(BlurVideoCameraFragment.CameraCapability(camSelector, it))
                    }
            }
        } catch (exc: Exception) {
            FirebaseCrashlytics.getInstance().recordException(exc)
            Log.e(BlurVideoCameraFragment.TAG, "Camera Face $camSelector is not supported")
        }
    }
}
