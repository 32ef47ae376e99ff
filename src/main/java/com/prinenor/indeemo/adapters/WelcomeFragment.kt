/*
 * Shows the welcome layout and reports swipe gestures to its host through actionCallback, which
 * the host can replace after the fragment is restored.
 */
package com.prinenor.indeemo.adapters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MotionEventCompat
import androidx.fragment.app.Fragment
import com.prinenor.indeemo.R

class WelcomeFragment(var actionCallback: () -> Unit = {}) : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning true for every event, ACTION_DOWN included, keeps the gesture routed to this
        // view so later MOVE events arrive. Each MOVE calls the callback, so one swipe can invoke
        // it many times.
        this.view?.setOnTouchListener { _, event ->
            // `getActionMasked()` returns the canonical action code which allows for multiple pointers.
            when (MotionEventCompat.getActionMasked(event)) {
                MotionEvent.ACTION_MOVE -> {
                    // Call when swipe occurs
                    actionCallback.invoke()
                    true
                }
                else -> true
            }
        }
    }
}
