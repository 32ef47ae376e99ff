/*
 * Builds and shows modal dialogs with the material-dialogs library, through one shared helper
 * instance returned by getInstance. Each show method creates a new MaterialDialog, sets its text,
 * buttons and any input field or single-choice list, then shows it. It reports confirmation
 * through one of three nested callback interfaces: no value for plain prompts, the typed string
 * for input dialogs, and the chosen index for list dialogs. Negative buttons never reach a
 * callback, so declining just closes the dialog.
 */
package com.prinenor.indeemo.util

import android.app.Activity
import android.content.Context
import android.text.InputType

import androidx.fragment.app.FragmentActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.setActionButtonEnabled
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.customListAdapter
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.prinenor.indeemo.R
import com.prinenor.indeemo.adapters.MomentEmojiListAdapter

class MaterialDialogHelper {

    companion object {
        /**
         * Created when the companion initialises; every caller of getInstance gets this same
         * object, which holds no state of its own.
         */
        private val instance: MaterialDialogHelper = MaterialDialogHelper()

        fun getInstance(): MaterialDialogHelper = instance
    }

    fun showFullModalDialogSingleButton(
        context: Context,
        title: String,
        message: String,
        positiveText: String,
        callBack: MaterialDialogHelperPositiveCallBack
    ) {

        MaterialDialog(context)
            .title(text = title)
            .message(text = message)
            .show {
                // Only pressing the positive button reaches callBack; this dialog has no negative
                // button.
                positiveButton(text = positiveText){
                    callBack.callingBack()
                }
            }
            .show()
    }


    fun showFullModalDialog(
        context: Context,
        title: String,
        message: String,
        positiveText: String,
        negativeText: String,
        callBack: MaterialDialogHelperPositiveCallBack
    ) {

        MaterialDialog(context)
            .title(text = title)
            .message(text = message)
            .show {
                positiveButton(text = positiveText){
                    callBack.callingBack()
                }
                // Empty listener: the negative button only closes the dialog, and callBack is not
                // invoked.
                negativeButton(text = negativeText) { }
            }
            .show()
    }

    fun showModalDialog(
        context: Context,
        title: String,
        positiveText: String,
        negativeText: String,
        callBack: MaterialDialogHelperPositiveCallBack
    ) {

        // The title argument is shown as the message body and no title is set, unlike in
        // showFullModalDialog.
        MaterialDialog(context)
            .message(text = title)
            .show {
                positiveButton(text = positiveText){
                    callBack.callingBack()
                }
                negativeButton(text = negativeText) { }
            }
            .show()
    }

    fun showErrorModalDialog(
        context: Context,
        title: String,
        positiveText: String,
        callBack: MaterialDialogHelperPositiveCallBack
    ) {

            // Same shape as showModalDialog without the negative button: the title text becomes
            // the message, and one positive button forwards to callBack.
            MaterialDialog(context)
                .message(text = title)
                .show {
                    positiveButton(text = positiveText){
                        callBack.callingBack()
                    }
                }
                .show()
    }

    /**
     * Returns an unconfigured, unshown dialog so callers can build and show it themselves.
     */
    fun createDialog(context: Context): MaterialDialog {
        return MaterialDialog(context)
    }


    fun showInputModalDialog(
        activity: Activity,
        placeholder: String,
        positiveText: String,
        negativeText: String,
        materialDialogHelperPositiveInputCallBack: MaterialDialogHelperPositiveInputCallBack
    ) {
        val dialog = MaterialDialog(activity).apply {
            // Back presses and outside taps cannot dismiss it, so the dialog closes only through
            // one of its two buttons.
            cancelable(false)
            cancelOnTouchOutside(false)

            // With waitForPositiveButton left at its default, the callback fires once when
            // positive is pressed and gets the whole text; the OR merges the text class with the
            // multi-line flag so the field accepts several lines.
            input(hint = placeholder, inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE, callback = { dialog, text ->
                materialDialogHelperPositiveInputCallBack.callingBack(text.toString())
            })
            positiveButton(text = positiveText)
            negativeButton(text = negativeText)
        }
        dialog.show()
    }


    fun showEmailInputModalDialog(
        activity: FragmentActivity,
        title: String,
        positiveText: String,
        negativeText: String,
        materialDialogHelperPositiveInputCallBack: MaterialDialogHelperPositiveInputCallBack
    ) {
        val dialog = MaterialDialog(activity).apply {
            // waitForPositiveButton = false makes the callback run on each edit rather than on
            // confirm. While the text fails Utils.isValidEmail, the field shows the error string
            // and positive is disabled; once it passes, the error is cleared to null and positive
            // is enabled again.
            input(
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                waitForPositiveButton = false,
                callback = { dialog, text ->
                    // Validate on every change and only allow confirming a well-formed address
                    val input = dialog.getInputField()
                    val isValid = Utils.isValidEmail(text)
                    input?.error = if (isValid) null else activity.getString(R.string.error_invalid_email_format)
                    dialog.setActionButtonEnabled(WhichButton.POSITIVE, isValid)
                })

            title(text = title)
            // The value is read from the field at confirm time because the input callback above
            // only validates; the !! depends on input() having added the field.
            positiveButton(text = positiveText) {
                materialDialogHelperPositiveInputCallBack.callingBack(it.getInputField()!!.text.toString())
            }
            cancelable(false)
            cancelOnTouchOutside(false)
            negativeButton(text = negativeText) { }
        }
        dialog.show()
    }

    fun showChoiseModalDialog(
        activity: FragmentActivity,
        title: String,
        positiveText: String,
        negativeText: String,
        plainAlbums: List<CharSequence>,
        initialSelection: Int?,
        materialDialogHelperIndexInputCallBack: MaterialDialogHelperIndexInputCallBack
    ) {

        MaterialDialog(activity)
            .cancelable(false)
            .cancelOnTouchOutside(false)
            .title(text = title)
            .show {

                // Both null and -1 mean no preselected item; for example, initialSelection = 2
                // marks the third entry as checked on open.
                if(initialSelection != null && initialSelection != -1) {
                    // With the library's default waitForPositiveButton, the index is delivered
                    // when positive is pressed, not on each tap.
                    listItemsSingleChoice(items = plainAlbums, initialSelection = initialSelection) { _, index, _ ->
                        materialDialogHelperIndexInputCallBack.callingBack(index)
                    }
                } else {
                    listItemsSingleChoice(items = plainAlbums) { _, index, _ ->
                        materialDialogHelperIndexInputCallBack.callingBack(index)
                    }
                }

                // positiveButton returns the dialog, so negativeButton chains onto it; this method
                // shows the dialog only through the show block.
                positiveButton(text = positiveText)

                    .negativeButton(text = negativeText) { }
                    }
        
    }

    fun showChoiseIconModalDialog(
        activity: FragmentActivity,
        title: String,
        positiveText: String,
        negativeText: String,
        plainItems: List<CharSequence>,
        initialSelection: Int,
        materialDialogHelperIndexInputCallBack: MaterialDialogHelperIndexInputCallBack
    ) {

        // A fresh adapter per dialog, given the starting selection and the item labels before it
        // is attached as the list.
        val scoreImageAdapter = MomentEmojiListAdapter()
        scoreImageAdapter.setupCurrentSelection(initialSelection)
        scoreImageAdapter.setRatingItems(plainItems)

        MaterialDialog(activity)
            .cancelable(false)
            .cancelOnTouchOutside(false)
            .title(text = title)
            .customListAdapter(scoreImageAdapter)
            .positiveButton(text = positiveText) {
                val selectedIndex = scoreImageAdapter.getCurrentSelectionIndex()
                // A negative index means no item is selected, so the callback is skipped.
                if (selectedIndex >= 0) {
                    materialDialogHelperIndexInputCallBack.callingBack(selectedIndex)
                }
            }
            .negativeButton(text = negativeText) { }
            .show()
    }

    /**
     * Confirmation with no value, used by the plain message dialogs.
     */
    interface MaterialDialogHelperPositiveCallBack {
        fun callingBack()
    }

    /**
     * Receives the entered text from the input and email dialogs.
     */
    interface MaterialDialogHelperPositiveInputCallBack {
        fun callingBack(input: String)
    }

    /**
     * Receives the zero-based position of the chosen item from the list dialogs.
     */
    interface MaterialDialogHelperIndexInputCallBack {
        fun callingBack(index: Int)
    }
}
