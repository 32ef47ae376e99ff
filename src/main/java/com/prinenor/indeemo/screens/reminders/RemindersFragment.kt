/*
 * Shows a reminder screen built from its arguments: a scrollable message, a formatted date and an
 * optional button that opens the task list. The views are filled once in onViewCreated, while the
 * action bar title and accessibility focus are set again on every resume, and the options menu is
 * emptied. Back handling goes through popBack, which leaves through the navigation controller only
 * while the screen is visible and the activity's fragment back stack is empty.
 */
package com.prinenor.indeemo.screens.reminders

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation

import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.interfaces.DismissibleContent
import com.prinenor.indeemo.util.UiUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RemindersFragment : Fragment(), DismissibleContent {
    companion object {
        const val NOTIFICATION_TEXT = "NOTIFICATION_TEXT"
        const val NOTIFICATION_SHOW_TASK_LIST = "NOTIFICATION_SHOW_TASK_LIST"
        const val NOTIFICATION_SHOW_TASK_DATE = "NOTIFICATION_SHOW_TASK_DATE"
    }

    /**
     * A pattern with three y's still prints the full year in SimpleDateFormat, and the US locale
     * keeps the month abbreviations in English.
     */
    private val displayDate = SimpleDateFormat("dd MMM yyy", Locale.US)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this flag onCreateOptionsMenu is never called, so the menu clear there would not
        // run.
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_reminders, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The label and the button are looked up in the activity's view hierarchy, not in this
        // fragment's own view.
        val label = activity?.findViewById<TextView>(R.id.notification_text_label)
        label?.text = arguments?.getString(NOTIFICATION_TEXT)

        val btn = activity?.findViewById<TextView>(R.id.check_task_list_button)
        label?.movementMethod = ScrollingMovementMethod()

        // A missing date argument reads as 0 from getLong, so the start of the epoch is shown
        // rather than an empty field.
        view.findViewById<TextView>(R.id.notificationDate)?.text =
            arguments?.let { arg ->
                displayDate.format(Date(arg.getLong(NOTIFICATION_SHOW_TASK_DATE))).toString()
            }

        // Missing arguments and a missing flag both count as false, so the button is hidden unless
        // the flag is explicitly true.
        if (arguments?.getBoolean(NOTIFICATION_SHOW_TASK_LIST, false) != true) {
            btn?.apply {
                visibility = View.GONE
            }
        } else {
            btn?.apply {
                visibility = View.VISIBLE
            }
        }

        btn?.setOnClickListener {
            val app = TweekabooApp.getInstance()
            app.mainActivity.navigateToTaskList()
        }

        view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
    }

    override fun onResume() {
        super.onResume()
        TweekabooApp
            .getInstance()
            .mainActivity
            .supportActionBar
            ?.title = getString(R.string.reminder_title)

        UiUtils.requestActionBarInitialAccessibilityFocus()

    }

    override fun popBack() {
        if(!isVisible) return
        // With one or more entries on the fragment manager's back stack this method does nothing,
        // and the navigation pop only runs at zero.
        val count = requireActivity().supportFragmentManager.backStackEntryCount
        if (count == 0) {
            Navigation.findNavController(
                requireActivity(),
                R.id.nav_host_fragment_activity_main
            ).popBackStack()
        }
    }
}
