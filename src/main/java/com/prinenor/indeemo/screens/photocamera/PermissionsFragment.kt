package com.prinenor.indeemo.screens.photocamera

import android.Manifest

/**
 * Request code used to match the camera permission result.
 */
private const val PERMISSIONS_REQUEST_CODE = 10

private val PERMISSIONS_REQUIRED = arrayOf(Manifest.permission.CAMERA)
