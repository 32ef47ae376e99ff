/*
 * Shows a screen whose button asks for the POST_NOTIFICATIONS permission if it is not yet granted,
 * then reports RESULT_OK to the caller and closes once the user answers.
 */
package com.prinenor.indeemo.screens.notifications.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.prinenor.indeemo.R

class AllowNotificationsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allow_notifications)

        // If the permission is already granted, a tap does nothing and the screen stays open,
        // because finish only runs from the permission-result callback.
        findViewById<Button>(R.id.nextPrimary)?.setOnClickListener {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Permission has not been granted and must be requested.
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // RESULT_OK is returned whether the user granted or denied, so the caller must check the
        // permission itself.
        setResult(RESULT_OK, Intent())
        finish()
    }
}
