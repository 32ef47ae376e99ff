/*
 * Shows an instruction dialog and, once the user accepts, starts the screen-recording permission
 * flow. The dialog must appear on the main activity, so a call from any other activity first
 * relaunches MainActivity and retries later. Accepting checks the draw-over-other-apps permission.
 * If that permission is missing, a second dialog sends the user to system settings, and the
 * instruction dialog stays open. If it is granted, the dialog closes and the app-wide service
 * connection manager is set up and asked to request permissions.
 */
package com.prinenor.indeemo.screenrecording.presentationlayer.instruction

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.provider.Settings

import androidx.appcompat.app.AlertDialog

import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.screens.main.activity.MainActivity

class ScreenRecordingInstructionHelper {
    /**
     * Request code passed to startActivityForResult when opening the overlay permission settings
     * screen.
     */
    private val RC_VIEW_OVERLAY_PERMISSION = 11
    fun showDialog(activity: Activity) {
        //if this is not main window, start main and show the dialog there
        if (activity != TweekabooApp.getInstance().mainActivity) {
            val intent = Intent(TweekabooApp.getContext(), MainActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // Handler() binds to the looper of the thread that creates it, so it is created inside
            // runOnUiThread. After 500 ms the method runs again with whatever mainActivity is by
            // then, which now matches the check and takes the dialog branch.
            activity.runOnUiThread {
                Handler().postDelayed({showDialog(TweekabooApp.getInstance().mainActivity)}, 500)
            }
            activity.startActivity(intent)

        } else {
            val builder = AlertDialog.Builder(activity)
            builder.setCancelable(false)
            builder.setTitle(R.string.sr_instruction_title)
            // The listener is left null here and set on the button in the show listener, because a
            // listener given to the builder dismisses the dialog on every click. The dialog must
            // stay open when the permission is still missing.
            builder.setPositiveButton(R.string.sr_instruction_btn_positive, null)
            // The empty lambda does nothing itself; the default button handling still dismisses
            // the dialog.
            builder.setNegativeButton(R.string.sr_instruction_btn_negative) { dialog, _ -> }

            val view = activity.layoutInflater.inflate(R.layout.fragment_screen_recording_instruction, null)

            builder.setView(view)

            //get instance of dialog to access buttons when dialog will be shown
            val currentDialog = builder.create()
            // getButton returns the buttons only once the dialog is shown, so styling them and
            // attaching the click handler happen here.
            currentDialog.setOnShowListener { dialog ->
                val positiveBtn = currentDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                positiveBtn.setTextColor(activity.resources.getColor(R.color.primary, activity.theme))
                positiveBtn.setBackgroundColor(activity.resources.getColor(R.color.white_background, activity.theme))
                val negativeBtn = currentDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                negativeBtn.setTextColor(activity.resources.getColor(R.color.primary, activity.theme))
                negativeBtn.setBackgroundColor(activity.resources.getColor(R.color.white_background, activity.theme))
                positiveBtn.setOnClickListener { view -> openScreenRecording(activity, currentDialog) }
            }

            currentDialog.show()
        }
    }

    private fun openScreenRecording(activity: Activity, currentDialog: AlertDialog) {
        // When the check fails, the instruction dialog stays up, and the user taps the positive
        // button again after returning from settings.
        if (hasDrawOverlayPermission(activity)) { //attempt to open screen recording
            currentDialog.dismiss()
            setupScreenRecording()
        }
    }

    /**
     * The order matters: the manager is created first, then given the main activity, and only then
     * asked to request permissions.
     */
    private fun setupScreenRecording() {
        TweekabooApp.getInstance().setupServiceConnetionManager()
        TweekabooApp.getInstance().serviceConnetionManager.activity = TweekabooApp.getInstance().mainActivity
        TweekabooApp.getInstance().serviceConnetionManager.requestPermissions()
    }

    private fun hasDrawOverlayPermission(activity: Activity): Boolean {
        val context = activity

        // This returns false right after showing the explanation and does not wait for the
        // settings result. The OK button opens the overlay permission page for this package.
        if (!Settings.canDrawOverlays(context)) {
            val drawOverlayPermissionAlert = AlertDialog.Builder(context)
                    .setTitle(R.string.screen_recording_permissions_title)
                    .setMessage(R.string.screen_recording_permissions_explain)
                    .setCancelable(false)
                    .setPositiveButton(R.string.button_ok) { dialog, which ->
                        val intent = Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
                        activity.startActivityForResult(intent, RC_VIEW_OVERLAY_PERMISSION)
                    }
                    .create()
            drawOverlayPermissionAlert.setOnShowListener { dialog ->
                drawOverlayPermissionAlert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.resources.getColor(R.color.primary, activity.theme))
            }
            drawOverlayPermissionAlert.show()
            return false
        }
        return true
    }
}
