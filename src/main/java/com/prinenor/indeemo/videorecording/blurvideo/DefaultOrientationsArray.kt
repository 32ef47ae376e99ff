/*
 * Lookup table filled at construction, mapping each of the four Surface rotation constants to a
 * fixed value.
 */
package com.prinenor.indeemo.videorecording.blurvideo

import android.util.SparseIntArray
import android.view.Surface

internal class DefaultOrientationsArray : SparseIntArray() {
    init {
        append(Surface.ROTATION_0, 90)
        append(Surface.ROTATION_90, 0)
        append(Surface.ROTATION_180, 270)
        append(Surface.ROTATION_270, 180)
    }
}
