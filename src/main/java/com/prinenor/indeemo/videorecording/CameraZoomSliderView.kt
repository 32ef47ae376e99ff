/*
 * A tick-mark zoom indicator. It draws count + 1 evenly spaced vertical lines, where count is
 * (maxZoomValue / 2).toInt() / 2, and draws tick i in the active colour when scaleValue is at
 * least i * 4. With the default of 32 that gives 9 ticks at steps of 4. Setting scaleValue redraws
 * the view.
 */
package com.prinenor.indeemo.videorecording

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class CameraZoomSliderView: View {
    var maxZoomValue: Float = 32f
    var scaleValue: Float = 1f
        set(value) {
            field = value
            invalidate()
        }
    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
    }

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ZOOM_ITEM_LINE_WIDTH = 4f


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.strokeWidth = ZOOM_ITEM_LINE_WIDTH
        paint.style = Paint.Style.STROKE
        val w = this.width - 2
        val h = this.height.toFloat()
        val offset = h * 0.3f
        val count = (maxZoomValue/2).toInt() / 2
        for (i in 0..count) {
            if (scaleValue >= i*4) {
                paint.color = Color.argb(255, 207, 176, 0);
            } else {
                paint.color = Color.argb(255, 252, 252, 252); // inactive tick colour
            }
            val path = Path()

            // Tick i sits at i * (width - 2) / count + 1, so with a width of 202 and a count of 8
            // the ticks fall at 1, 26, 51 and so on up to 201.
            val x = (i * w).toFloat() / count + 1
            // Each tick runs from half the view's height down to 0.88 of it.
            path.moveTo(x, h*0.2f + offset); // x,y
            path.lineTo(x, height - offset + (h*0.18f)); // line x endpoint,y endpoint
            canvas.drawPath(path, paint)
        }
    }

}
