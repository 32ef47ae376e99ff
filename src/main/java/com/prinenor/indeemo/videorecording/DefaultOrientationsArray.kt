/*
 * Maps each display rotation constant to fixed degrees: 0 to 90, 90 to 0, 180 to 270 and 270 to
 * 180.
 */
package com.prinenor.indeemo.videorecording

import android.util.SparseIntArray
import android.view.Surface

class DefaultOrientationsArray : SparseIntArray() {
    init {
        append(Surface.ROTATION_0, 90)
        append(Surface.ROTATION_90, 0)
        append(Surface.ROTATION_180, 270)
        append(Surface.ROTATION_270, 180)
    }
}
