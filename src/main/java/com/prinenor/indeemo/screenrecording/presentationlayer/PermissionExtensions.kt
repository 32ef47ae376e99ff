@file:JvmName("PermissionExtensionsKt")

package com.prinenor.indeemo.screenrecording.presentationlayer

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * True only when every one of the permissions is granted.
 */
fun checkPermissionsGrantedCompat(activity: Activity, vararg permissions: String): Boolean =
    permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }

/**
 * The answer comes to the activity's onRequestPermissionsResult under requestCode.
 */
fun requestPermissionsCompat(activity: Activity, requestCode: Int, vararg permissions: String) {
    ActivityCompat.requestPermissions(activity, permissions, requestCode)
}

/**
 * True only when every result is PERMISSION_GRANTED. An empty array (the request was
 * interrupted) counts as not granted.
 */
fun checkGrantResults(grantResults: IntArray): Boolean =
    grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
