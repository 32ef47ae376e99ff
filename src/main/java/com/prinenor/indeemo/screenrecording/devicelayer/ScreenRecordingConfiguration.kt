package com.prinenor.indeemo.screenrecording.devicelayer

import android.util.Size

/**
 * The values MediaProjectionScreenRecorder.init() was given, with the real display size.
 * Sources, output format and encoders are MediaRecorder constants; bit rates are in bits per
 * second and the sampling rate in Hz.
 */
data class ScreenRecordingConfiguration(
    val audioSource: Int,
    val videoSource: Int,
    val outputFormat: Int,
    val outputFilePath: String,
    val videoSize: Size,
    val videoEncoder: Int,
    val audioEncoder: Int,
    val audioBitRate: Int,
    val audioSamplingRate: Int,
    val videoEncodingBitRate: Int,
    val videoFrameRate: Int,
    val isMicrophoneEnabled: Boolean
)
