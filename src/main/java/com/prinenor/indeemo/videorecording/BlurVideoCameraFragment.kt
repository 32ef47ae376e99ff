package com.prinenor.indeemo.videorecording

import android.Manifest

/** The Android permissions we require */
var PERMISSIONS_REQUIRED = arrayOf(
    Manifest.permission.CAMERA,
    Manifest.permission.RECORD_AUDIO,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
)
