/*
 * Static helpers for camera setup: choosing a preview size that keeps an aspect ratio and covers
 * the view, choosing a recording size against a configured resolution, telling whether the
 * device's natural orientation is landscape, building a preview transform for rotated displays,
 * and building video file paths. Both size choosers rank candidates with CompareSizesByArea,
 * taking the smallest candidate that is big enough and falling back otherwise. Nothing is kept
 * between calls, since every function lives in the companion object and works only on its
 * arguments and system services.
 */
package com.prinenor.indeemo.videorecording

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.RectF
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.WindowManager
import com.prinenor.indeemo.screenrecording.domainlayer.VideoConfiguration
import com.prinenor.indeemo.util.FileUtils
import java.util.Collections

/**
 * Camera helpers for choosing preview/video sizes, preview transforms and output paths
 */
class CameraHelper {

    /**
     * Orders sizes by pixel count, so 1920x1080 ranks above 1280x720. Orientation does not matter,
     * because 1080x1920 has the same area as 1920x1080.
     */
    class CompareSizesByArea : Comparator<Size> {

        override fun compare(lhs: Size, rhs: Size): Int {
            // We cast here to ensure the multiplications won't overflow
            return java.lang.Long.signum(lhs.width.toLong() * lhs.height - rhs.width.toLong() * rhs.height)
        }

    }

    companion object {

        const val TAG = "CameraHelper"

        fun chooseOptimalSize(
            choices: Array<Size>,
            width: Int,
            height: Int,
            aspectRatio: Size
        ): Size {
            // Collect the supported resolutions that are at least as big as the preview Surface
            val bigEnough = ArrayList<Size>()

            val w = aspectRatio.width
            val h = aspectRatio.height
            // ratio is the target's height over its width, so an aspectRatio of 1920x1080 gives
            // 0.5625.
            val ratio = h.toFloat() / w
            for (option in choices) {
                // Three tests run in order. The first treats the option as landscape: 1280x720
                // gives 1280 * 0.5625 = 720, so it is kept when 1280 >= width and 720 >= height.
                // The second treats it as portrait, so 720x1280 qualifies against the same
                // request. The third keeps the exact aspect size or its swap even when it is
                // smaller than the view. Because toInt truncates, a scaled side with a fraction
                // matches only its truncated value.
                if (option.height == (option.width * ratio).toInt() && option.width >= width && option.height >= height) {
                    bigEnough.add(option)
                } else if (option.width == (option.height * ratio).toInt() && option.height >= width && option.width >= height) {
                    bigEnough.add(option)
                } else if (option.width == w && option.height == h || option.width == h && option.height == w)
                    bigEnough.add(option)
            }

            // Pick the smallest of those, assuming we found any
            if (bigEnough.size > 0) {
                return Collections.min(bigEnough, CompareSizesByArea())
            } else {
                Log.e(TAG, "Couldn't find any suitable preview size")
                // With no match the first choice is returned as it is, whatever its size or ratio.
                // An empty choices array throws ArrayIndexOutOfBoundsException here.
                return choices[0]
            }
        }

        /**
         * Return preferred video size
         */
        fun chooseVideoSize(choises: Array<Size>, videoConfiguration: VideoConfiguration): Size {
            // Sides are compared by shortest and longest, so a 720x1280 choice counts as covering
            // a 1280x720 preference.
            val preferredResolution = Size(videoConfiguration.width, videoConfiguration.height)
            val preferredMinSide = getSmallestSide(preferredResolution)
            val preferredMaxSide = getBiggestSide(preferredResolution)

            val maxChoices = ArrayList<Size>()
            val minChoices = ArrayList<Size>()

            for (choise in choises) {
                val choiseMinSide = getSmallestSide(choise)
                val choiseMaxSide = getBiggestSide(choise)

                // A choice that covers the preference on both sides goes to maxChoices, and any
                // other goes to minChoices. For a 1280x720 preference, 1920x1080 and 1280x720 both
                // qualify and 1280x720 wins as the smallest. If only 640x480 and 960x540 exist,
                // 960x540 wins as the largest.
                if (choiseMaxSide >= preferredMaxSide && choiseMinSide >= preferredMinSide) {
                    maxChoices.add(choise)
                } else {
                    minChoices.add(choise)
                }
            }

            if (maxChoices.size > 0) {
                return Collections.min(maxChoices, CompareSizesByArea())
            } else {
                // When choises is empty, both lists are empty and Collections.max throws
                // NoSuchElementException.
                return Collections.max(minChoices, CompareSizesByArea())
            }
        }

        private fun getSmallestSide(size: Size) = Math.min(size.width, size.height)

        private fun getBiggestSide(size: Size) = Math.max(size.width, size.height)

        /**
         * Reads the current display rotation and the current configuration orientation. A tablet
         * held in landscape at ROTATION_0 returns true, and a phone turned sideways to ROTATION_90
         * while in landscape returns false.
         */
        fun isDefaultLandscape(context: Context): Boolean {
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val displayRotation = wm.defaultDisplay.rotation
            val appBasicOrientation = context.resources.configuration.orientation

            // The natural orientation is landscape when an unrotated (or 180°) display is landscape,
            // or when a display rotated by 90°/270° is portrait
            return if (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180) {
                appBasicOrientation == Configuration.ORIENTATION_LANDSCAPE
            } else {
                appBasicOrientation == Configuration.ORIENTATION_PORTRAIT
            }
        }

        /**
         * Returns null only when previewSize is null. Otherwise the matrix stays identity unless
         * the display is at ROTATION_90 or ROTATION_270, which also holds when activity is null.
         * In the rotated case the buffer rect swaps the preview's width and height and is centred
         * on the view. The view is mapped onto it, scaled by the larger view-to-preview ratio so
         * the preview fills the view, and rotated by 90 * (rotation - 2): -90 degrees for
         * ROTATION_90 (1) and 90 degrees for ROTATION_270 (3).
         */
        fun configuredTransform(activity: Activity?, viewWidth: Int, viewHeight: Int, previewSize: Size?): Matrix? {

            if (null == previewSize) return null
            val rotation = activity?.windowManager.let {
                it?.defaultDisplay?.rotation
            }
            val matrix = Matrix()
            val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
            val bufferRect = RectF(0f, 0f, previewSize.height.toFloat(), previewSize.width.toFloat())
            val centerX = viewRect.centerX()
            val centerY = viewRect.centerY()
            if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
                // For a 1080x1920 view and a 1920x1080 preview, the ratios are 1920/1080 = 1.78
                // and 1080/1920 = 0.56, so the scale is 1.78.
                val scale = Math.max(
                    viewHeight.toFloat() / previewSize.height,
                    viewWidth.toFloat() / previewSize.width
                )
                matrix.postScale(scale, scale, centerX, centerY)
                matrix.postRotate((90 * (rotation - 2)).toFloat(), centerX, centerY)
            }
            return matrix
        }

        /**
         * Joins the media directory path, the generated video name and the fixed "vid.mp4" suffix.
         * Any exception from FileUtils reaches the caller.
         */
        @Throws(Exception::class)
        fun getVideoFilePath(): String {
            return FileUtils.getMediaDirectoryPath() + FileUtils.getVideoName() + "vid" + ".mp4"
        }

        /**
         * Uses the same naming as getVideoFilePath but starts from the directory given by
         * getMediaXDirectoryPath.
         */
        @Throws(Exception::class)
        fun getVideoXFilePath(): String {
            return FileUtils.getMediaXDirectoryPath() + FileUtils.getVideoName() + "vid" + ".mp4"
        }
    }
}
