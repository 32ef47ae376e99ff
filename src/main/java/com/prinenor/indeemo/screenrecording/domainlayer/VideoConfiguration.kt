/*
 * Settings for a recorded video, with default audio values and a microphone flag.
 */
package com.prinenor.indeemo.screenrecording.domainlayer

data class VideoConfiguration(
    val videoBitRate: Int,
    val width: Int,
    val height: Int,
    val maxDuration: Int,
    val audioBitDepth: Int = 16,
    val audioSamplingRate: Int = 44100,
    val isMicrophoneAllowed: Boolean = true
) {
    /**
     * Bit depth times sampling rate; the defaults give 16 * 44100 = 705600.
     */
    val audioBitRate
        get() = audioBitDepth * audioSamplingRate
}
