/*
 * Builds a popup that lists every task from the app's task list manager and lets the user open one
 * task's details in the same view. On view creation, setupUI reads the task list type from
 * preferences, sorts the tasks by sequence, and inflates one row per task into the entries
 * container. Tapping a row hides the list and shows the details panel, filling it from a fresh
 * lookup by id and loading the task's HTML description into a WebView. The back button returns to
 * the list, and the close button does the same before notifying the host through the callback.
 */
package com.prinenor.indeemo.screens.tasklist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.services.SharedPreferencesManager
import com.prinenor.indeemo.util.FileUtils

import java.util.Locale

import org.apache.commons.lang3.StringEscapeUtils

class NativeTaskListPopupFragment : Fragment() {
    /**
     * Set by the host; only the close button calls it, and the back button never does.
     */
    var callBackHandler: NativePopupCallBack? = null

    private val preferences = SharedPreferencesManager.instance()

    private var llTaskListEntries: LinearLayout? = null
    private var llPopupTaskDetails: LinearLayout? = null
    private var wvPopupTaskDetailsDescription: WebView? = null
    private var closeButton: ImageButton? = null
    private var backButton: ImageButton? = null

    /**
     * Read once per setupUI run; 2 enables end dates, 3 enables completion percentages and
     * descending order, and any other value shows neither.
     */
    private var taskListType = 0

    interface NativePopupCallBack {
        fun closeCallBack()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.native_tl_popup_layout_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Marks the popup root as important for accessibility so screen readers treat it as a
        // navigable container.
        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES

        llTaskListEntries = view.findViewById(R.id.llPopupTaskListEntries)
        llPopupTaskDetails = view.findViewById(R.id.llPopupTaskDetails)
        wvPopupTaskDetailsDescription = view.findViewById(R.id.wvPopupTaskDetailsDescription)
        setupUI()
    }

    private fun setupUI() {
        closeButton = view?.findViewById(R.id.close_tasklist_button)
        backButton = view?.findViewById(R.id.back_tasklist_button)
        wvPopupTaskDetailsDescription?.webChromeClient = WebChromeClient()
        wvPopupTaskDetailsDescription?.webViewClient = WebViewClient()
        wvPopupTaskDetailsDescription?.settings?.javaScriptEnabled = true
        wvPopupTaskDetailsDescription?.settings?.allowFileAccess = true
        wvPopupTaskDetailsDescription?.settings?.domStorageEnabled = true
        wvPopupTaskDetailsDescription?.settings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        CookieManager.getInstance().setAcceptThirdPartyCookies(wvPopupTaskDetailsDescription, true)

        // Sequences 1, 5, 3 become 5, 3, 1 for type 3 and 1, 3, 5 otherwise; a null task entry
        // makes the not-null assertion throw.
        taskListType = preferences.getTaskListType(context)
        val tasks = TweekabooApp.getInstance().tasklistManager.all
        // Task list type 3 shows the entries in reverse sequence order
        if (taskListType == 3) {
            if (tasks.size > 1) tasks.sortByDescending { it!!.sequence }
        } else {
            if (tasks.size > 1) tasks.sortBy { it!!.sequence }
        }
        for (task in tasks) {
            val taskView =
                LayoutInflater.from(requireActivity()).inflate(R.layout.task_list_item, llTaskListEntries, false)

            // The click listener reads this tag back as an Int id, so the row needs no reference
            // to the task object.
            taskView.tag = task!!.id
            (taskView.findViewById(R.id.tvTaskListName) as TextView).text =
                StringEscapeUtils.unescapeHtml4(task.task_name)
            (taskView.findViewById(R.id.tvRequiredResponses) as TextView).text = task.required_responses
            (taskView.findViewById(R.id.tvPhotoCount) as TextView).text = task.photo.toString()
            (taskView.findViewById(R.id.tvVideoCount) as TextView).text = task.video.toString()
            (taskView.findViewById(R.id.tvNoteCount) as TextView).text = task.note.toString()
            // For example, a complete_percentage of 40 renders as "40%"; Locale.US keeps the
            // digits Western regardless of device locale.
            if (taskListType == 3) {
                val tvCompletionPerc =
                    taskView.findViewById(R.id.tvCompletionPerc) as TextView
                tvCompletionPerc.text = String.format(Locale.US, "%d%%", task.complete_percentage)
            } else {
                val llCompletionPerc =
                    taskView.findViewById<View>(R.id.llCompletionPerc) as LinearLayout
                llCompletionPerc.visibility = View.GONE
            }
            // The end date row appears only for type 2 when an end time exists; an empty or null
            // end time hides it.
            if (taskListType == 2 && !task.task_end_time.isNullOrEmpty()) {
                (taskView.findViewById<View>(R.id.tvTaskEndDate) as TextView).text = task.task_end_time
            } else {
                val llTaskEndDate = taskView.findViewById<View>(R.id.llTaskEndDate) as LinearLayout
                llTaskEndDate.visibility = View.GONE
            }

            // Swaps the list for the details panel in place; a tag id of zero or below leaves the
            // view unchanged.
            taskView.setOnClickListener { view: View? ->
                val id = view?.tag as Int
                if (id > 0) {
                    llTaskListEntries?.visibility = View.GONE
                    backButton?.visibility = View.VISIBLE
                    llPopupTaskDetails?.visibility = View.VISIBLE
                    // The task is looked up again by id, so the details show the manager's current
                    // data rather than the row's copy.
                    val task = TweekabooApp.getInstance().tasklistManager.findById(id.toLong())
                    this.view?.findViewById<TextView?>(R.id.tvPopupTaskDetailsTitle)?.text =
                        StringEscapeUtils.unescapeHtml4(task.task_name)
                    // Loads the stored description file as UTF-8 HTML; the base URL is the origin
                    // that relative links and cookies in the page resolve against.
                    wvPopupTaskDetailsDescription?.loadDataWithBaseURL(
                        "https://m.tasks.example/",
                        FileUtils.getFileContent(requireContext(), task.getNativeTaskDescriptionHTMLFilename()),
                        "text/html; charset=utf-8",
                        "UTF-8",
                        null
                    )
                    this.view?.findViewById<TextView?>(R.id.tvPopupTaskDetailRequiredResponses)?.text = task?.required_responses
                    this.view?.findViewById<TextView?>(R.id.tvPopupTaskDetailPhotoCount)?.text = task?.photo.toString()
                    this.view?.findViewById<TextView?>(R.id.tvPopupTaskDetailVideoCount)?.text = task?.video.toString()
                    this.view?.findViewById<TextView?>(R.id.tvPopupTaskDetailNoteCount)?.text = task?.note.toString()
                    // The detail panel is shared by every row, so each tap sets the percentage and
                    // end-date rows for the task that was tapped.
                    if (taskListType == 3) {
                        this.view?.findViewById<TextView?>(R.id.tvPopupTaskDetailCompletionPerc)?.let {
                            it.text = String.format("%d%%", task.complete_percentage)
                        }
                    } else {
                        this.view?.findViewById<LinearLayout?>(R.id.llPopupTaskDetailCompletionPerc)?.visibility = View.GONE
                    }
                    if (taskListType == 2 && !task.task_end_time.isNullOrEmpty()) {
                        this.view?.findViewById<TextView?>(R.id.tvPopupTaskDetailEndDate)?.text = task.task_end_time
                        // Made visible explicitly, because the same panel may have had this row
                        // hidden by an earlier branch.
                        this.view?.findViewById<LinearLayout?>(R.id.llPopupTaskDetailEndDate)?.visibility = View.VISIBLE
                    } else {
                        this.view?.findViewById<LinearLayout?>(R.id.llPopupTaskDetailEndDate)?.visibility = View.GONE
                    }
                }
            }
            llTaskListEntries?.addView(taskView)
        }

        // Resets to the list view before calling back, so a reused popup reopens on the list.
        closeButton?.setOnClickListener {
            llTaskListEntries?.visibility = View.VISIBLE
            llPopupTaskDetails?.visibility = View.GONE
            backButton?.visibility = View.GONE
            callBackHandler?.closeCallBack()
        }
        // Returns from details to the list without closing the popup or notifying the host.
        backButton?.setOnClickListener {
            llTaskListEntries?.visibility = View.VISIBLE
            llPopupTaskDetails?.visibility = View.GONE
            backButton?.visibility = View.GONE
        }
        // Move accessibility focus to the close button
        TweekabooApp.getInstance().mainActivity.runOnUiThread {
            // Makes the close button focusable, then gives it accessibility focus and input focus
            // so screen readers start on it.
            closeButton?.run {
                focusable = View.FOCUSABLE
                performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                requestFocus()
            }
        }
    }
}
