/*
 * Loads an image file into a bitmap and returns a new bitmap rotated by the angle its EXIF
 * orientation tag calls for.
 */
package com.prinenor.indeemo.screens.photocamera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface

class PhotoUtils {
}


fun rotateImage(path: String?): Bitmap {
    val bitmap: Bitmap = BitmapFactory.decodeFile(path)

    val ei: ExifInterface? = if (path != null) {
        ExifInterface(path)
    } else {
        null
    }
    val orientation: Int? = ei?.getAttributeInt(
        ExifInterface.TAG_ORIENTATION,
        ExifInterface.ORIENTATION_NORMAL
    )

    // Determine rotation angle based on orientation
    var rotationAngle = 0f
    // Values with no branch here, such as ORIENTATION_FLIP_HORIZONTAL, ORIENTATION_TRANSPOSE or
    // ORIENTATION_UNDEFINED, leave the angle at 0; the two flip cases listed get only a rotation,
    // with no mirroring.
    when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> rotationAngle = 90f
        ExifInterface.ORIENTATION_ROTATE_180 -> rotationAngle = 180f
        ExifInterface.ORIENTATION_ROTATE_270 -> rotationAngle = 270F
        ExifInterface.ORIENTATION_TRANSVERSE -> rotationAngle = 270F
        ExifInterface.ORIENTATION_FLIP_VERTICAL -> rotationAngle = 180f
        ExifInterface.ORIENTATION_NORMAL -> rotationAngle = 0f
    }

    // Rotate the bitmap by the rotation angle
    val rotatedBitmap: Bitmap
    val matrix = Matrix()
    matrix.postRotate(rotationAngle)
    // Rotating by 90 or 270 swaps the dimensions, so a 4000x3000 source comes back as 3000x4000.
    rotatedBitmap = Bitmap.createBitmap(
        bitmap, 0, 0, bitmap.width, bitmap.height,
        matrix, true
    )
    return rotatedBitmap
}
