/*
 * Shows the notifications screen. Each time its view is created, it enables an options menu,
 * clears the app-wide notifications badge count, and inflates the layout. The menu adds a
 * clear-all action, which only logs and consumes the press; other items go to the superclass.
 */
package com.prinenor.indeemo.screens.main.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.prinenor.indeemo.R
import com.prinenor.indeemo.app.TweekabooApp

class NotificationsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
        setMenuVisibility(true)

        // The badge resets on every view creation, including recreation, not only on first
        // opening.
        TweekabooApp.getInstance().clearAllNotificationsBadgeCount()

        return inflater.inflate(R.layout.fragment_notifications, container, false)


    }



    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_notifications, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_clear_all -> {
                Log.e("","menu item pressed")
                // Returning true marks the item as handled and stops further dispatch.
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
