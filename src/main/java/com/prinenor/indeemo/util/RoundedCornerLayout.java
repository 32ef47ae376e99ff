/*
 * FrameLayout that renders its children into an offscreen bitmap, draws a mask covering the area
 * outside a rounded rectangle over it with the CLEAR transfer mode, and copies the result onto the
 * real canvas.
 */
package com.prinenor.indeemo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

public class RoundedCornerLayout extends FrameLayout
{

  /**
   * 40 dp, converted to pixels in init; on a screen of density 3, cornerRadius becomes 120 px.
   */
  private static final float CORNER_RADIUS = 40f; // Adjust the corner radius as needed
  private Paint paint;
  private Paint maskPaint;
  private Bitmap maskBitmap;
  private float cornerRadius;

  public RoundedCornerLayout(Context context)
  {
    super(context);
    init(context, null, 0);
  }

  public RoundedCornerLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context, attrs, 0);
  }

  public RoundedCornerLayout(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init(context, attrs, defStyleAttr);
  }

  private void init(Context context, AttributeSet attrs, int defStyleAttr)
  {
    cornerRadius = TypedValue.applyDimension(
      TypedValue.COMPLEX_UNIT_DIP,
      CORNER_RADIUS,
      context.getResources().getDisplayMetrics());

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

    // ViewGroups are marked will-not-draw by default; clearing the flag keeps this view on the
    // drawing path.
    setWillNotDraw(false);
  }

  @Override public void draw(Canvas canvas)
  {
    // A new full-size ARGB_8888 bitmap and a new mask are allocated on every draw; the children
    // draw into the bitmap instead of the real canvas.
    Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas offscreenCanvas = new Canvas(offscreenBitmap);
    super.draw(offscreenCanvas);

    // Create the mask bitmap
    maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
    offscreenCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);

    // Draw the offscreen bitmap with the rounded corners onto the canvas
    canvas.drawBitmap(offscreenBitmap, 0, 0, paint);
  }

  private Bitmap createMask(int width, int height)
  {
    // The ALPHA_8 mask starts fully opaque, then CLEAR erases the rounded rectangle, so only the
    // four corner areas outside it stay opaque.
    Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
    Canvas canvas = new Canvas(mask);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.WHITE);
    canvas.drawRect(0, 0, width, height, paint);

    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    RectF rect = new RectF(0, 0, width, height);
    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

    return mask;
  }
}
