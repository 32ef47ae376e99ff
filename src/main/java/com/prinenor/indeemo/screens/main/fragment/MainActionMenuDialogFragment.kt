/*
 * Shows a small action menu pinned near the bottom-end corner of the screen. It has buttons for
 * photo, note and video, and for screen recording when the preference enables it. Each tap first
 * asks the main presenter to validate fieldwork and passes it onFieldworkValidationFailed, which
 * picks between the fieldwork-ended and no-active-projects warnings. Only a passing check leads to
 * navigation. The menu dismisses itself after every tap, whether or not the check passed.
 */
package com.prinenor.indeemo.screens.main.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.screenrecording.presentationlayer.instruction.ScreenRecordingInstructionHelper
import com.prinenor.indeemo.util.UiUtils
import com.prinenor.indeemo.util.callback.Callback0
import com.prinenor.indeemo.util.callback.Callback2
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

class MainActionMenuDialogFragment : DialogFragment(), View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setStyle(STYLE_NO_TITLE, R.style.AppTheme)
        val view: View = inflater.inflate(R.layout.main_action_menu_fragment, container, false)
        view.findViewById<ExtendedFloatingActionButton>(R.id.fab_image).setOnClickListener(this)
        view.findViewById<ExtendedFloatingActionButton>(R.id.fab_note).setOnClickListener(this)
        view.findViewById<ExtendedFloatingActionButton>(R.id.fab_video).setOnClickListener(this)
        val screenRecording = view.findViewById<ExtendedFloatingActionButton>(
            R.id.fab_screen_record
        )
        // The screen-recording button is only hidden, not removed, so it still gets its click
        // listener below.
        if (TweekabooApp.getInstance().getSharedPreferencesManager().isScreenRecordingEnabled(requireContext())) {
            screenRecording?.show()
        } else {
            screenRecording?.hide()
        }
        screenRecording.setOnClickListener(this)

        return view
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        // validateFieldwork is given onFieldworkValidationFailed to report a failed check, and
        // only a true result leads to navigation.
        if (TweekabooApp.getInstance().getMainActivity().getMainPresenter().validateFieldwork(onFieldworkValidationFailed)) {
            when (v.id) {
                R.id.fab_image -> TweekabooApp.getInstance().getMainActivity().navigateToPhotoGallery()
                R.id.fab_note -> TweekabooApp.getInstance().getMainActivity().navigateToNewNote()
                R.id.fab_video -> TweekabooApp.getInstance().getMainActivity().navigateToVideoGallery()
                // Screen recording opens its instruction dialog on the current activity, not the
                // main activity.
                R.id.fab_screen_record -> ScreenRecordingInstructionHelper().showDialog(
                    TweekabooApp.getInstance().getCurrentActivity()
                )

                else -> {}
            }
        }
        // This runs on every path, including a failed check, so any warning dialog stays up on its
        // own.
        this.dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        val metrics = resources.displayMetrics
        val window = dialog.window
        val wlp = window?.attributes

        // Gravity is by default center, we'll switch it to bottom end
        if (wlp != null) {
            wlp.gravity = Gravity.END or Gravity.BOTTOM
        }

        if (wlp != null) {
            // Offsets are in dp scaled by density. On a 3.0-density screen, y is 270 px up from
            // the bottom and x is 60 px in from the end edge.
            wlp.y = (90.0 * metrics.density).toInt()
        }
        if (wlp != null) {
            wlp.x = (20.0 * metrics.density).toInt()
        }
        if (window != null) {
            // The attributes are written back so the new gravity and offsets take effect.
            window.setAttributes(wlp)
        }

        // Make background transparent (under rounded corners)
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.background_transparent)
        }
        return dialog
    }

    /**
     * If fieldworkActive is false, the fieldwork-ended warning is shown, and that check wins when
     * both are false. Otherwise a false hasActiveProjects shows the no-projects warning. When both
     * are true, nothing is shown.
     */
    private val onFieldworkValidationFailed: Callback2<Boolean, Boolean> = Callback2 { fieldworkActive, hasActiveProjects ->
        if (!fieldworkActive!!) this.showWarning(FIELDWORK_ENDED)
        else if (!hasActiveProjects!!) this.showWarning(NO_ACTIVE_PROJECTS)
    }

    /**
     * Works like the task-list bottom dialog's warning: the code picks a string, an unknown code
     * leaves it null, and the OK callback does nothing.
     */
    private fun showWarning(fieldworkWarning: Int) {
        var message: String? = null
        when (fieldworkWarning) {
            FIELDWORK_ENDED -> message = this.getString(R.string.fieldwork_ended)
            NO_ACTIVE_PROJECTS -> message = this.getString(R.string.no_active_projects)
        }
        // Show dialog.
        // MainActivity implements Context. (Used for callback method parameter).
        val cb: Callback0 = Callback0 {
        }
        val builder: AlertDialog.Builder? = UiUtils.buildConfirmationDialog(
            TweekabooApp.getInstance().getMainActivity(),
            null, message, this.getString(R.string.button_ok), cb, null, null, true
        )
        val d: AlertDialog = builder!!.create()
        d.setOnShowListener(DialogInterface.OnShowListener {
            // Colours are set in the show listener because the dialog's buttons are only available
            // once it is shown.
            d.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(resources.getColor(R.color.primary))
            d.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(resources.getColor(R.color.primary))
        })
        d.show()
    }

    companion object {
        private const val FIELDWORK_ENDED = 1
        private const val NO_ACTIVE_PROJECTS = 2
    }
}
