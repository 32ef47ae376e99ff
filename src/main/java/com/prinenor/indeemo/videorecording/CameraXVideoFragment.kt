package com.prinenor.indeemo.videorecording

import android.Manifest

/**
 * Each of these is a runtime permission that the user must grant.
 */
val PERMISSIONS_REQUIRED = arrayOf(
    Manifest.permission.CAMERA,
    Manifest.permission.RECORD_AUDIO,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)
