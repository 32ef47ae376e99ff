/*
 * Runs with the faces found in the quartered, turned detection bitmap and stores their boxes on
 * the fragment as masks in the drawn frame's pixel space. For ROTATION_90 and ROTATION_270 the
 * axes are swapped, and depending on the flip flag the boxes are also mirrored across the
 * detection image's height. Clearing isFaceDetectProcessing at the end lets the analyzer submit
 * its next frame.
 */
package com.prinenor.indeemo.videorecording

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.Surface
import com.prinenor.indeemo.app.TweekabooApp
import com.google.mlkit.vision.face.Face
import kotlin.jvm.internal.Ref

class FaceBoundsLambda(private val fragment: BlurVideoCameraFragment, private val isImageFlipped: Boolean, private val detectionImage: Ref.ObjectRef<Bitmap>) : (List<Face>) -> Unit {
    private fun _isImageFlipped(): Boolean {
        return isImageFlipped
    }
    private fun _getDetectionImage(): Bitmap {
        return detectionImage.element
    }
    private fun _getFragment(): BlurVideoCameraFragment {
        return fragment
    }
    override fun invoke(faces: List<Face>) {
        // Only the first face's box, unscaled, goes to lastMask; with no faces it becomes null and
        // lastMasks becomes empty.
        val boundBox = faces.firstOrNull()?.boundingBox

        val _fragment = _getFragment()
        _fragment.lastMask = boundBox

        // scale detection-space bounds up by 4, swapping axes for landscape rotations
        val facesBig = faces.map{
            var _rect: Rect = Rect()
            when (_fragment.orientationListener?.rotation) {
                Surface.ROTATION_90 -> {
                    _rect = when(_isImageFlipped()) {
                        true -> Rect(it.boundingBox.top * 4, it.boundingBox.left * 4, it.boundingBox.bottom * 4, it.boundingBox.right * 4)
                        // Mirrors across the scaled height, e.g. height 120, bottom 30 gives
                        // 480 - 120 = 360.
                        false -> Rect(_getDetectionImage().height * 4 - it.boundingBox.bottom * 4, it.boundingBox.left * 4, _getDetectionImage().height * 4 - it.boundingBox.top * 4, it.boundingBox.right * 4)
                    }
                }
                Surface.ROTATION_270 -> {
                    _rect = when(_isImageFlipped()) {
                        true -> Rect(_getDetectionImage().height * 4 - it.boundingBox.bottom * 4, it.boundingBox.left * 4, _getDetectionImage().height * 4 - it.boundingBox.top * 4, it.boundingBox.right * 4)
                        false -> Rect(it.boundingBox.top * 4, it.boundingBox.left * 4, it.boundingBox.bottom * 4, it.boundingBox.right * 4)
                    }
                }
                Surface.ROTATION_0, Surface.ROTATION_180 -> {
                    _rect = Rect(it.boundingBox.left * 4, it.boundingBox.top * 4, it.boundingBox.right * 4, it.boundingBox.bottom * 4)
                }
                else -> {}
            }
            _rect
        }
        _fragment.lastMasks = facesBig.toTypedArray()
        TweekabooApp.getInstance().mainActivity
        _fragment.isFaceDetectProcessing = false
    }

}
