/*
 * Filled at construction: ROTATION_0 maps to 270 and each other Surface rotation maps to 90.
 */
package com.prinenor.indeemo.videorecording.blurvideo

import android.util.SparseIntArray
import android.view.Surface

internal class InverseOrientationsArray : SparseIntArray() {
    init {
        append(Surface.ROTATION_0, 270)
        append(Surface.ROTATION_90, 90)
        append(Surface.ROTATION_180, 90)
        append(Surface.ROTATION_270, 90)
    }
}
