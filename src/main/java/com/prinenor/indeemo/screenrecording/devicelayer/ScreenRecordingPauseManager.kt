/*
 * Names numbered temporary segment files beside the original video, and later merges them into it
 * through MediaMerger before deleting the segment files.
 */
package com.prinenor.indeemo.screenrecording.devicelayer

import java.io.File

/**
 * Keeps track of temporary video segments and merges them into the original video.
 */
class ScreenRecordingPauseManager(
    val mediaMerger: MediaMerger,
    val originalVideoPath: String
){
    companion object {
        const val TMP_VIDEO_NAME = "tmp"
    }

    val tmpVideosList = mutableListOf<String>()

    /**
     * The index is the list's current size, so each path must be added to tmpVideosList before the
     * next call; /v/a.mp4 with two entries gives /v/a_tmp-2.mp4.
     */
    fun generateTmpVideoPath(): String {
        val baseName = originalVideoPath.substringBeforeLast(".")
        val extension = originalVideoPath.substringAfterLast(".")
        return "${baseName}_${TMP_VIDEO_NAME}-${tmpVideosList.size}.${extension}"
    }

    fun mergeTmpFiles() {
        mediaMerger.mergeVideoFiles(originalVideoPath, *tmpVideosList.toTypedArray())
        removeTmpFiles()
    }

    private fun removeTmpFiles() {
        tmpVideosList.forEach {
            File(it).delete()
        }
    }
}
