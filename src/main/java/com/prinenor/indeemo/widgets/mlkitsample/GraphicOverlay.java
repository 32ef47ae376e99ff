package com.prinenor.indeemo.widgets.mlkitsample;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A transparent view laid over the camera preview that outlines the faces found in the analysed
 * frames. The boxes are given in the pixel coordinates of the analysed (upright) image; the view
 * scales them the way the preview fills the view (centred, cropping the longer side) and mirrors
 * them for the front camera, whose preview is shown mirrored.
 */
public class GraphicOverlay extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Rect> boxes = new ArrayList<>();
    private int imageWidth;
    private int imageHeight;
    private boolean isFlipped;

    public GraphicOverlay(Context context) {
        super(context);
        init();
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
    }

    /**
     * Replaces the outlined faces. The image size is that of the frame the boxes were found in;
     * isFlipped mirrors them, for the front camera.
     */
    public void setFaceBoxes(int imageWidth, int imageHeight, boolean isFlipped, List<Rect> boxes) {
        synchronized (this.boxes) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.isFlipped = isFlipped;
            this.boxes.clear();
            this.boxes.addAll(boxes);
        }
        postInvalidate();
    }

    /** Removes all outlines. */
    public void clear() {
        synchronized (boxes) {
            boxes.clear();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (boxes) {
            if (imageWidth <= 0 || imageHeight <= 0 || boxes.isEmpty()) {
                return;
            }
            // The preview fills the view, so the image is scaled by the larger factor and centred.
            float scale = Math.max((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
            float offsetX = (getWidth() - imageWidth * scale) / 2f;
            float offsetY = (getHeight() - imageHeight * scale) / 2f;
            for (Rect box : boxes) {
                float left = box.left;
                float right = box.right;
                if (isFlipped) {
                    left = imageWidth - box.right;
                    right = imageWidth - box.left;
                }
                RectF shown = new RectF(
                        offsetX + left * scale,
                        offsetY + box.top * scale,
                        offsetX + right * scale,
                        offsetY + box.bottom * scale);
                canvas.drawRect(shown, paint);
            }
        }
    }
}
