/*
 * Maps display rotation constants to degrees: rotation 0 gives 270, while 90, 180 and 270 each
 * give 90.
 */
package com.prinenor.indeemo.videorecording

import android.util.SparseIntArray
import android.view.Surface

class InverseOrientationsArray : SparseIntArray() {
    init {
        append(Surface.ROTATION_0, 270)
        append(Surface.ROTATION_90, 90)
        append(Surface.ROTATION_180, 90)
        append(Surface.ROTATION_270, 90)
    }
}
