/*
 * Picasso transformation that scales a bitmap, keeping its aspect ratio, so that the bound
 * matching its orientation is met.
 */
package com.prinenor.indeemo.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class ResizeTransformation implements Transformation {

    int maxWidth;

    int maxHeight;

    public ResizeTransformation(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int targetWidth, targetHeight ;
        double aspectRatio;

        // Landscape images are fitted to maxWidth, and all others (square included) to maxHeight.
        // For example, 1000x500 with maxWidth 320 gives 320x160, and 500x1000 with maxHeight 240
        // gives 120x240. Images smaller than the bound are scaled up.
        if (source.getWidth() > source.getHeight()) {
            targetWidth = maxWidth;
            aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            targetHeight = (int) (targetWidth * aspectRatio);
        } else {
            targetHeight = maxHeight;
            aspectRatio = (double)source.getWidth() / (double)source.getHeight();
            targetWidth = (int) (targetHeight * aspectRatio);
        }

        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
        // The source is recycled only when a new bitmap was made; createScaledBitmap can return
        // the source itself, which must stay usable.
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // Picasso uses this string in its cache key, so transformations with equal bounds, such as
        // "320x240", share cached results.
        return maxWidth + "x" + maxHeight;
    }
}
