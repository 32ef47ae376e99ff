/*
 * A touch layer that turns gestures into camera callbacks and draws a focus circle. Every touch
 * goes to both a GestureDetector and a ScaleGestureDetector. A single tap reports its point to
 * gesturesTapHandler and shows a 100 px circle there for 5 s. A long press reports to
 * gesturesLongPressHandler and clears the circle. Each pinch step reports its scale factor, capped
 * at 4, to gesturesScaleHandler. A handler left null is skipped.
 */
package com.prinenor.indeemo.videorecording

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

class GesturesControlView: View {
    /**
     * The handlers return Void?, so Kotlin lambdas end with null, and the returned value is
     * ignored.
     */
    var gesturesTapHandler: ((point: Point) -> Void?)? = null
    var gesturesLongPressHandler: ((point: Point) -> Void?)? = null
    var gesturesScaleHandler: ((scale: Float) -> Void?)? = null

    constructor(context: Context?) : super(context) {
        setup()
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        setup()
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        setup()
    }

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var gestureDetector: GestureDetector? = null
    private var scaleDetector: ScaleGestureDetector? = null
    private var circleHideTimer: CountDownTimer? = null

    /**
     * Non-null while the circle should show, and onDraw draws only then.
     */
    private var focusPoint: Point? = null

    private fun setup() {
        gestureDetector = GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onLongPress(e: MotionEvent) {
                    val point = Point(e.x.toInt(), e.y.toInt())
                    gesturesLongPressHandler?.invoke(point)
                    focusPoint = null
                    invalidate()
                }

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    val point = Point(e.x.toInt(), e.y.toInt())
                    gesturesTapHandler?.invoke(point)
                    focusPoint = point
                    schedulecircleHideTimer()
                    invalidate()
                    return true
                }
            }
        )
        scaleDetector = ScaleGestureDetector(context, object: ScaleGestureDetector.SimpleOnScaleGestureListener(){
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // The factor is capped at 4 but has no lower bound, so pinching in gives values
                // below 1.
                val scale = Math.min(detector.scaleFactor.toDouble(), 4.0).toFloat()
                gesturesScaleHandler?.invoke(scale)
                Log.v("AUTOFIT", "scale: " + scale)
                return true
            }
        })
    }

    /**
     * Returning true claims the whole gesture, so the view keeps receiving the move and up events
     * the detectors need.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestureDetector?.onTouchEvent(event)
        scaleDetector?.onTouchEvent(event)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.strokeWidth = 2f
        paint.color = Color.WHITE
        paint.style = Paint.Style.STROKE

        focusPoint?.let {
            val path = Path()
            path.addCircle(it.x.toFloat(), it.y.toFloat(), 100f, Path.Direction.CW)
            canvas.drawPath(path, paint)
        }


    }

    /**
     * Replacing the timer restarts the 5 s window, so a new tap keeps its circle for the full 5 s.
     */
    private fun schedulecircleHideTimer() {
        circleHideTimer?.cancel()
        circleHideTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                focusPoint = null
                invalidate()
            }
        }
        circleHideTimer?.start()
    }
}
