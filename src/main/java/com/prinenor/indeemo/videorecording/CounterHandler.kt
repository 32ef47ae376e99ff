package com.prinenor.indeemo.videorecording

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * A press-and-hold counter on a "+" and a "-" view, used for the camera zoom. A press steps the
 * value once; holding the view on past the long-press time keeps stepping every counterDelay ms
 * until it is released. The value stays within minRange..maxRange, and each step that changes it
 * is reported to the [CounterListener] with the new value. Built with [Builder].
 */
class CounterHandler private constructor(builder: Builder) {

    /** Receives the new value after each step. */
    interface CounterListener {
        fun onIncrement(view: View, number: Long)
        fun onDecrement(view: View, number: Long)
    }

    private val incrementalView: View? = builder.incrementalView
    private val decrementalView: View? = builder.decrementalView
    private val minRange: Long = builder.minRange
    private val maxRange: Long = builder.maxRange
    private val counterDelay: Long = builder.counterDelay
    private val counterStep: Long = builder.counterStep
    private val listener: CounterListener? = builder.listener

    private val handler = Handler(Looper.getMainLooper())
    private var currentNumber: Long = minRange
    private var repeater: Runnable? = null

    init {
        incrementalView?.let { attach(it, true) }
        decrementalView?.let { attach(it, false) }
    }

    /** Sets the current value (kept within the range) without telling the listener. */
    fun setupNumber(number: Long) {
        currentNumber = number.coerceIn(minRange, maxRange)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun attach(view: View, isIncrement: Boolean) {
        view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    stopRepeating()
                    step(v, isIncrement)
                    val next = object : Runnable {
                        override fun run() {
                            step(v, isIncrement)
                            handler.postDelayed(this, counterDelay)
                        }
                    }
                    repeater = next
                    handler.postDelayed(next, ViewConfiguration.getLongPressTimeout().toLong())
                }
                MotionEvent.ACTION_UP -> {
                    stopRepeating()
                    v.performClick()
                }
                MotionEvent.ACTION_CANCEL -> stopRepeating()
            }
            true
        }
    }

    private fun stopRepeating() {
        repeater?.let { handler.removeCallbacks(it) }
        repeater = null
    }

    private fun step(view: View, isIncrement: Boolean) {
        val next = if (isIncrement) {
            (currentNumber + counterStep).coerceAtMost(maxRange)
        } else {
            (currentNumber - counterStep).coerceAtLeast(minRange)
        }
        if (next == currentNumber) {
            return
        }
        currentNumber = next
        if (isIncrement) {
            listener?.onIncrement(view, next)
        } else {
            listener?.onDecrement(view, next)
        }
    }

    class Builder {
        internal var incrementalView: View? = null
        internal var decrementalView: View? = null
        internal var minRange: Long = 0
        internal var maxRange: Long = Long.MAX_VALUE
        internal var counterDelay: Long = 100
        internal var counterStep: Long = 1
        internal var listener: CounterListener? = null

        /** The view that counts up while pressed. */
        fun incrementalView(view: View?) = apply { incrementalView = view }

        /** The view that counts down while pressed. */
        fun decrementalView(view: View?) = apply { decrementalView = view }

        fun minRange(min: Long) = apply { minRange = min }

        fun maxRange(max: Long) = apply { maxRange = max }

        /** Milliseconds between steps while a view is held. */
        fun counterDelay(delay: Long) = apply { counterDelay = delay }

        fun counterStep(step: Long) = apply { counterStep = step }

        fun listener(listener: CounterListener) = apply { this.listener = listener }

        fun build() = CounterHandler(this)
    }
}
