/*
 * Shows the task list as a bottom sheet dialog, or a warning in its place when the list can't be
 * used. show() checks preferences in order: ended fieldwork comes before a user type of "indeemo"
 * in any letter case. Either case goes to showWarning, which opens a separate confirmation dialog
 * and never shows this sheet. Otherwise the tasks from the app's task list manager are sorted by
 * sequence, and their HTML-unescaped names fill a ListView. Tapping a row opens that task's detail
 * through the main activity, and a swipe-down on the refresh layout dismisses the sheet.
 */
package com.prinenor.indeemo.screens.main.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.models.TaskListEntry
import com.prinenor.indeemo.services.SharedPreferencesManager
import com.prinenor.indeemo.util.UiUtils
import com.prinenor.indeemo.util.callback.Callback0
import org.apache.commons.lang3.StringEscapeUtils
import java.util.ArrayList
import java.util.Locale

/**
 * context must be non-null; the !! throws before the dialog is built.
 */
class BottomDrawerDialog(context: Context?) : Dialog(context!!) {
    private val preferences: SharedPreferencesManager

    init {
        preferences = SharedPreferencesManager.instance()
    }

    override fun show() {
        val fieldworkActive = !preferences.isFieldworkEnded(context)
        val listType = preferences.getTaskListType(context)
        val subjectType: String = preferences.getUserType(context)
        // Any user type other than "indeemo", compared case-insensitively, lets the list open; for
        // example, "Indeemo" leads to the no-projects warning.
        val continueAhead = subjectType.lowercase(Locale.ROOT) != "indeemo"

        // If fieldwork has ended, can't use task list.
        if (!fieldworkActive) {
            this.showWarning(FIELDWORK_ENDED)
            // If the user has no active projects, can't use task list.
        } else if (!continueAhead) {
            this.showWarning(NO_ACTIVE_PROJECTS)
        } else {
            // The title feature is requested before setContentView, because Android rejects
            // feature requests once content has been added.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            super.show()
            // Content is set after super.show(), so the views looked up below exist only from here
            // on.
            this.setContentView(R.layout.bottom_drawer_dialog_tasklist)
            val window = this.window
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.getAttributes().windowAnimations = R.style.DialogAnimation
                window.setGravity(Gravity.BOTTOM)
            }

            // Request tasks and display in ListView.
            val taskNames = ArrayList<String>()
            val tasks: MutableList<TaskListEntry?> = TweekabooApp.getInstance().getTasklistManager().getAll()

            // Sort task list according to user preference.
            if (listType == 3) {
                if (tasks.size > 1)
                    tasks.sortByDescending { it!!.sequence }
            } else {
                if (tasks.size > 1)
                    tasks.sortBy { it!!.sequence }
            }

            // taskNames keeps the sorted order, so a ListView position points to the same entry in
            // tasks.
            for (task in tasks) {
                taskNames.add(StringEscapeUtils.unescapeHtml4(task!!.task_name))
            }
            val bottomSheetListView = this.findViewById<ListView>(R.id.lvNativeTasklist)
            bottomSheetListView.setAdapter(
                ArrayAdapter<String>(
                    context!!,
                    R.layout.bottom_dialog_tl_item,
                    taskNames
                )
            )
            bottomSheetListView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                // position maps straight into the sorted tasks list, and the sheet closes after
                // navigation is requested.
                override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Go to task's detail.
                    TweekabooApp.getInstance().getMainActivity()
                        .navigateToNativeTaskListDetail(tasks[position]!!.id)
                    this@BottomDrawerDialog.dismiss()
                }
            })
            val swipeDownLayout = this.findViewById<SwipeRefreshLayout>(R.id.bottomDialogSwipeDown)
            // Padding trick.
            swipeDownLayout.setSlingshotDistance(0) // Removes top padding.
            swipeDownLayout.setDistanceToTriggerSync(0) // Removes bottom padding.
            swipeDownLayout.setProgressViewEndTarget(false, 0) // Removes "PullRefreshing" spinner.
            // Swipe Down listener.
            swipeDownLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                // A finished pull gesture closes the sheet and reloads nothing.
                override fun onRefresh() {
                    this@BottomDrawerDialog.dismiss()
                }
            })
        }
    }

    /**
     * Maps the warning code to its string resource; an unknown code leaves the message null. The
     * OK callback does nothing, so the dialog only informs. Both buttons are tinted with the
     * primary colour once the dialog is shown.
     */
    private fun showWarning(fieldworkWarning: Int) {
        var message: String? = null
        when (fieldworkWarning) {
            FIELDWORK_ENDED -> message = this.context.getString(R.string.fieldwork_ended)
            NO_ACTIVE_PROJECTS -> message = this.context.getString(R.string.no_active_projects)
        }
        // Show dialog.
        // MainActivity implements Context. (Used for callback method parameter).
        val cb = Callback0 {

        }
        val builder: AlertDialog.Builder? = UiUtils.buildConfirmationDialog(
            TweekabooApp.getInstance().getMainActivity(),
            null, message, this.context.getString(R.string.button_ok), cb, null, null, true
        )
        val d = builder!!.create()
        d.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialogInterface: DialogInterface?) {
                d.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(context.getResources().getColor(R.color.primary, context.getTheme()))
                d.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(context.getResources().getColor(R.color.primary, context.getTheme()))
            }
        })
        d.show()
    }

    companion object {
        private const val FIELDWORK_ENDED = 1
        private const val NO_ACTIVE_PROJECTS = 2
    }
}
