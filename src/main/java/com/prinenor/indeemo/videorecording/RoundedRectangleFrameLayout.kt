/*
 * A FrameLayout that paints a filled capsule behind its children, with the corner radius set to
 * half the height so both short ends are semicircles. A ViewGroup calls onDraw only when drawing
 * is enabled, for example by a background or setWillNotDraw(false).
 */
package com.prinenor.indeemo.videorecording

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.FrameLayout

class RoundedRectangleFrameLayout: FrameLayout {
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ZOOM_ITEM_LINE_WIDTH = 4f


    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.strokeWidth = ZOOM_ITEM_LINE_WIDTH
        // The stroke width has no effect, because the style is FILL.
        paint.style = Paint.Style.FILL
        paint.color = 0x1f42210b; // translucent background colour


        val path = Path()
        // A 200x60 layout gets a radius of 30, which makes a 200x60 capsule.
        val rx = height.toFloat()/2

        path.addRoundRect(0.toFloat(), 0.toFloat(),
            width.toFloat(), height.toFloat(), rx,rx, Path.Direction.CW
        );

        canvas.drawPath(path, paint)
    }

}
