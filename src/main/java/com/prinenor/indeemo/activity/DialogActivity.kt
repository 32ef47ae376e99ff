/*
 * Shows an error screen built from an "errorMessage" extra and restarts the main screen when OK is
 * tapped. onCreate puts a string resource in front of the raw message. If the message contains a
 * code listed in WorkerUtils.ERROR_LIST, it instead builds an HTML support text that links to that
 * entry's help address. The text is rendered as HTML with clickable links. onClick finishes the
 * app's stored main activity, starts MainActivity with FLAG_ACTIVITY_SINGLE_TOP and closes this
 * screen.
 */
package com.prinenor.indeemo.activity

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.screens.main.activity.MainActivity
import com.prinenor.indeemo.workers.WorkerUtils

class DialogActivity : AppCompatActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_dialog)

        val errorMessage = intent.extras?.getString("errorMessage")

        // With a missing or empty extra the message view keeps its layout text, and only the OK
        // button is wired.
        if (!errorMessage.isNullOrEmpty()) {
            var message = getString(R.string.something_went_wrong_error_message) + errorMessage
            // The first matching entry wins. Its first value is the substring searched for, its
            // second becomes the link's href and its third is appended as the last line.
            for (error in WorkerUtils.ERROR_LIST) {
                if (errorMessage.contains(error.first)) {
                    message = "Something went wrong" + "<br/>We're sorry about this.<br/>" +
                            "First, can you please screen shot this error message to record " +
                            "of the error code below?" +
                            "<br/>Secondly, please <a href=" + error.second + ">tap here for tips " +
                            "on how to resolve this issue.</a><br/>Thanks,<br/>Indeemo Support." +
                            "<br/>" + error.third
                    break
                }
            }

            findViewById<TextView>(R.id.tvDialogErrorMessage).apply {
                text = Html.fromHtml(message)
                // Without LinkMovementMethod the anchor from fromHtml would be drawn but would not
                // respond to taps.
                movementMethod = LinkMovementMethod.getInstance()
            }
        }

        findViewById<TextView>(R.id.btnOk).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        TweekabooApp.getInstance().mainActivity.finish()
        startActivity(Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        })
        finish()
    }
}
