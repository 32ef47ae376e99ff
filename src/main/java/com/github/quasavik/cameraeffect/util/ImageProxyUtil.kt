/*
 * Converts a three-plane camera Image into a Bitmap by copying the planes into one byte array in
 * NV21 order, compressing that array to JPEG in memory and decoding the JPEG back into a Bitmap.
 */
package com.github.quasavik.cameraeffect.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image

import java.io.ByteArrayOutputStream

fun Image.toBitmap(): Bitmap {
    val buffer0 = planes[0].buffer
    val buffer1 = planes[1].buffer
    val buffer2 = planes[2].buffer
    val buffer0Size = buffer0.remaining()
    val buffer1Size = buffer1.remaining()
    val buffer2Size = buffer2.remaining()

    val nv21 = ByteArray(buffer0Size + buffer1Size + buffer2Size)

    // NV21 layout: Y plane first, then V before U
    buffer0.get(nv21, 0, buffer0Size)
    buffer2.get(nv21, buffer0Size, buffer2Size)
    buffer1.get(nv21, buffer0Size + buffer2Size, buffer1Size)

    val yuvImage = YuvImage(nv21, ImageFormat.NV21, width, height, null)
    val out = ByteArrayOutputStream()

    // Quality 50 makes the round trip lossy. The Rect covers the whole frame, so the decoded
    // Bitmap has the Image's width and height.
    yuvImage.compressToJpeg(Rect(0, 0, yuvImage.width, yuvImage.height), 50, out)

    val imageBytes = out.toByteArray()

    return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
}
