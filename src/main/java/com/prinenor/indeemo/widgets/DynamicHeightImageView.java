package com.prinenor.indeemo.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose height follows its width: once a scale is set, the view is as tall as its
 * measured width times that scale (the picture's height over its width), so a card keeps the
 * picture's shape before the picture has loaded. With no scale set it measures like any
 * ImageView.
 */
public class DynamicHeightImageView extends AppCompatImageView {

    private float heightRatio;

    public DynamicHeightImageView(Context context) {
        super(context);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param heightRatio the height over the width; 1 gives a square, 0 or less turns it off.
     */
    public void setScale(float heightRatio) {
        if (heightRatio != this.heightRatio) {
            this.heightRatio = heightRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width * heightRatio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
