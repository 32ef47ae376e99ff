/*
 * Shows a reminder opened from a notification: makeRemindersIntent packs the message and a
 * show-task-list flag into extras, and onCreate reads them back to fill the label and show or hide
 * the button. The button replaces the whole activity stack with MainActivity, asking it to show
 * the task list, while the toolbar arrow only closes this screen.
 */
package com.prinenor.indeemo.screens.reminders.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.prinenor.indeemo.R
import com.prinenor.indeemo.screens.main.activity.MainActivity
import com.prinenor.indeemo.services.SharedPreferencesManager

class RemindersActivity : AppCompatActivity() {


    companion object {

        const val NOTIFICATION_TEXT = "NOTIFICATION_TEXT"
        const val NOTIFICATION_SHOW_TASK_LIST = "NOTIFICATION_SHOW_TASK_LIST"

        fun makeRemindersIntent(
            context: Context,
            notificationMessage: String,
            shouldShowCheckTaskList: Boolean
        ): Intent {

            val intent = Intent(context, RemindersActivity::class.java)
            intent.putExtra(NOTIFICATION_TEXT, notificationMessage)
            intent.putExtra(NOTIFICATION_SHOW_TASK_LIST, shouldShowCheckTaskList)
            // Assigning flags replaces any set earlier; FORWARD_RESULT passes a result set here
            // back to the caller's requester.
            intent.flags = Intent.FLAG_ACTIVITY_FORWARD_RESULT
            return intent
        }
    }

    private val Prefs = SharedPreferencesManager.instance()

    private var toolbar: Toolbar? = null
    private var checkTaskListButton: Button? = null
    private var notificationtextLabel: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reminders)

        toolbar = findViewById(R.id.toolbar)
        checkTaskListButton = findViewById(R.id.check_task_list_button)
        notificationtextLabel = findViewById(R.id.notification_text_label)

        // A missing extra yields null, which leaves the label empty.
        notificationtextLabel?.text = intent.getStringExtra(NOTIFICATION_TEXT)
       if (intent.getBooleanExtra(NOTIFICATION_SHOW_TASK_LIST, false)){
           checkTaskListButton?.visibility = View.VISIBLE
       } else {
           // INVISIBLE keeps the button's space in the layout, so the label does not shift.
           checkTaskListButton?.visibility = View.INVISIBLE
        }

        checkTaskListButton?.setOnClickListener {
            finishAffinity()
            val intent = Intent(applicationContext, MainActivity::class.java)
            // setFlags overwrites, then addFlags adds NEW_TASK, which CLEAR_TASK requires, so
            // MainActivity starts as the root of a fresh task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // This literal key must match the one MainActivity reads.
            intent.putExtra("FLAG_SHOULD_SHOW_TASK_LIST", true)
            startActivity(intent)
        }

        setUpDrawerAndToolbars()
    }

    private fun setUpDrawerAndToolbars() {

        setSupportActionBar(toolbar)
        supportActionBar?.title = getString(R.string.reminder_title)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        toolbar?.setNavigationOnClickListener {

            // Finishes instead of navigating up, returning to whatever lies beneath in the back
            // stack.
            finish()
        }
    }
}
