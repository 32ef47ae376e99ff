/*
 * Shows the not-yet-viewed notifications in a list that can be swiped away or tapped. onResume
 * reloads the backing list from the notification manager and builds a new adapter over that same
 * mutable list, so every later change to notifications must be followed by an adapter notify.
 * Swiping an item marks it read and deleted, saves it through the manager and drops it from the
 * list. Tapping an item opens the moment or reminders screen according to its kind and marks it
 * read. An empty-state layout is added to or cleared from the container as the list empties or
 * refills.
 */
package com.prinenor.indeemo.screens.notifications

import android.content.Context
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.prinenor.indeemo.R
import com.prinenor.indeemo.adapters.NotificationsAdapter
import com.prinenor.indeemo.app.TweekabooApp
import com.prinenor.indeemo.interfaces.DismissibleContent
import com.prinenor.indeemo.manager.NotificationManager
import com.prinenor.indeemo.models.TweekabooNotification
import com.prinenor.indeemo.util.SwipeDismissRecyclerViewTouchListener
import com.prinenor.indeemo.util.UiUtils
import com.prinenor.indeemo.util.WrapContentLinearLayoutManager

class NotificationsFragment : Fragment(), DismissibleContent {
    /**
     * Looked up in the main activity's view tree rather than this fragment's inflated view, so it
     * stays null if that activity has no such list.
     */
    private var recyclerView: RecyclerView? = null
    private var adapter: NotificationsAdapter? = null
    private var notificationManager: NotificationManager? = null
    /**
     * Shared with the adapter: positions from the swipe and click callbacks index directly into
     * this list.
     */
    private val notifications: MutableList<TweekabooNotification> = ArrayList()
    /**
     * Holds the empty-state layout; hideEmpty clears every child of it.
     */
    private var container: RelativeLayout? = null

    /**
     * Returns to the main screen, popping entries above it while keeping the main screen itself,
     * since inclusive is false.
     */
    override fun popBack() {
        val opts = NavOptions.Builder().setPopUpTo(R.id.mainScreenFragment, false).build()
        NavHostFragment.findNavController(this).navigate(R.id.mainScreenFragment, null, opts)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Needed so the options menu callbacks below are invoked for this fragment.
        setHasOptionsMenu(true)

        val view = inflater.inflate(R.layout.fragment_notifications, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mainActivity = TweekabooApp.getInstance().mainActivity
        // Fetched by string key; the safe cast yields null if the entry is not a
        // NotificationManager.
        notificationManager =
            TweekabooApp.getInstance().getManager("NotificationManager") as? NotificationManager
        recyclerView =
            mainActivity?.findViewById<RecyclerView>(R.id.notificationsList)
        container = view.findViewById(R.id.container)
        val layoutManager = mainActivity?.let { WrapContentLinearLayoutManager(it) }
        if (layoutManager != null) {
            layoutManager.orientation = RecyclerView.VERTICAL
            recyclerView?.layoutManager = layoutManager
        }
        if (recyclerView != null) {
            val recyclerViewTouchListener = SwipeDismissRecyclerViewTouchListener(recyclerView!!,
                    object : SwipeDismissRecyclerViewTouchListener.DismissCallbacks {
                        override fun onDismiss(recyclerView: RecyclerView, reverseSortedPositions: IntArray) {
                            // Each position is marked read and deleted in the manager before the
                            // entry leaves the local list, because both helpers index into
                            // notifications. If the positions are in descending order, as the
                            // parameter name says, removing index 5 before index 2 leaves index 2
                            // unchanged.
                            for (position in reverseSortedPositions) {
                                markAsReadNotificationAt(position)
                                removeNotificationAt(position)
                                notifications.removeAt(position)
                            }
                            // The empty view is added only once the last item is gone, and the
                            // whole list is refreshed because several rows may have moved.
                            if (notifications.isEmpty()) showEmpty()
                            adapter?.notifyDataSetChanged()
                        }

                        // Every row can be swiped away.
                        override fun canDismiss(position: Int): Boolean {
                            return true
                        }
                    })
            recyclerView!!.setOnTouchListener(recyclerViewTouchListener)
            recyclerView?.setOnScrollListener(recyclerViewTouchListener.makeScrollListener())
        }
        recyclerView?.addOnItemTouchListener(
                RecyclerItemClickListener(activity,
                        object : OnItemClickListener {
                            override fun onItemClick(view: View?, position: Int?) {

                                // The position indexes the live list, so a tap maps to whatever
                                // notification is currently at that index.
                                val notification = position?.let { notifications[it] }
                                val entryId = notification?.entry_id
                                // Navigation happens only for notifications with a non-zero entry
                                // id, but the mark-as-read below still runs for every tapped
                                // position.
                                if (notification != null && entryId != null && entryId != 0L) {
                                    if (notification.isCommentNotification) {
                                        // Comment notifications navigate with the id held in the
                                        // tapped row's view tag, not with entryId; with no tag,
                                        // nothing opens.
                                        if (view?.tag != null) {
                                            val mainActivity =
                                                TweekabooApp.getInstance().mainActivity
                                            mainActivity.navigateToMomentDetails(view.tag as Long)
                                        }
                                    } else if (notification.isReminderNotification) {
                                        // Reminder taps pass false and new-task reminder taps pass
                                        // true as the second argument; alert and timestamp are
                                        // passed along unchanged.
                                        TweekabooApp.getInstance().mainActivity
                                                .navigateToReminders(
                                                        notification.alert,
                                                        false,
                                                        notification.timestamp
                                                )
                                    } else if (notification.isNewTaskReminderNotification) {
                                        TweekabooApp.getInstance().mainActivity
                                                .navigateToReminders(
                                                        notification.alert,
                                                        true,
                                                        notification.timestamp
                                                )
                                    }
                                }
                                if (position != null) {
                                    markAsReadNotificationAt(position)
                                }
                            }
                        })
        )
        val actionBar = mainActivity?.supportActionBar
        actionBar?.title = getString(R.string.activity_notifications)
    }

    /**
     * Sets the viewed flag, saves it through the manager, refreshes the list and clears the badge
     * count tied to this notification's timestamp. The entry stays in the local list.
     */
    private fun markAsReadNotificationAt(position: Int) {
        notifications[position].isViewed = true
        if (notifications.isEmpty()) showEmpty()
        notificationManager!!.update(notifications[position])
        adapter?.notifyDataSetChanged()
        TweekabooApp.getInstance().clearAllNotificationsBadgeCountTimestamp(notifications[position].timestamp)
    }

    /**
     * Only flags and saves the deletion; the caller removes the entry from notifications and
     * notifies the adapter.
     */
    private fun removeNotificationAt(position: Int) {
        notifications[position].isDeleted = true
        if (notifications.isEmpty()) showEmpty()
        notificationManager!!.update(notifications[position])
    }

    /**
     * Refills the same list object from the manager's not-viewed set and attaches a fresh adapter.
     * It then shows or hides the empty view and updates the main activity's list title.
     */
    fun loadNotifications() {
        notifications.clear()
        notifications.addAll(notificationManager!!.notViewedNotifications)
        if (notifications.isEmpty()) showEmpty() else hideEmpty()
        adapter = NotificationsAdapter(notifications)
        recyclerView?.adapter = adapter
        adapter!!.notifyDataSetChanged()
        recyclerView?.invalidate()
        TweekabooApp.getInstance().mainActivity.updateNotificationsListTitle()
    }

    /**
     * Reloads on every resume, so the list matches the manager's current not-viewed set each time
     * the screen returns.
     */
    override fun onResume() {
        super.onResume()
        loadNotifications()
        TweekabooApp.getInstance().mainActivity.setupNeedCheckNetworkConnection(true)
        UiUtils.requestActionBarInitialAccessibilityFocus()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun setNavigationArrowIcon() {
    }

    private fun showEmpty() {
        // Looking up the id first keeps the empty layout from being added twice when showEmpty
        // runs repeatedly.
        if (activity?.findViewById<View?>(R.id.no_notifications) == null) {
            // Inflated without a parent, then attached to the container by hand.
            val frameChild = layoutInflater.inflate(R.layout.no_notifications, null) as RelativeLayout
            container?.addView(frameChild)
        }
    }

    private fun hideEmpty() {
        // Removes every child of the container, not just the empty layout.
        if (activity?.findViewById<View?>(R.id.no_notifications) != null) {
            container?.removeAllViews()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears items added earlier so only this fragment's menu, inflated through the activity's
        // inflater, is shown.
        menu?.clear()
        val mainActivity = activity

        if (mainActivity !== null) {
            val inflater = mainActivity.menuInflater
            inflater?.inflate(R.menu.menu_notifications, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // Settings is consumed without taking any action.
        if (id == R.id.action_settings) {
            return true
        } else if (id == R.id.action_clear_all) {
            // Marks each current item read one by one, then clears the badge count and reloads the
            // list from the manager's not-viewed set.
            for (i in notifications.indices) {
                markAsReadNotificationAt(i)
            }
            TweekabooApp.getInstance().clearAllNotificationsBadgeCount()
            loadNotifications()
        }
        return super.onOptionsItemSelected(item)
    }

    class RecyclerItemClickListener(context: Context?, private val mListener: OnItemClickListener?) : RecyclerView.OnItemTouchListener {
        /**
         * The detector returns true only on the up event of a tap, so scrolls and drags are not
         * reported as clicks.
         */
        private var mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return true
            }
        })

        /**
         * Always returns false, so the RecyclerView keeps handling the event, including swipes;
         * the click callback runs only as a side effect.
         */
        override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
            val childView = view.findChildViewUnder(e.x, e.y)
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                // getChildPosition gives the adapter position of the touched row, which the
                // fragment uses as an index into notifications.
                mListener.onItemClick(childView, (view.getChildPosition(childView)))
            }
            return false
        }

        override fun onTouchEvent(view: RecyclerView, motionEvent: MotionEvent) {}
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }

    /**
     * The position is nullable, so implementations must check it before indexing.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int?)
    }
}
