/*
 * Builds a VideoConfiguration from stored preference values: bitrate, width, height and maximum
 * length come from the preference manager, while the audio settings are fixed.
 */
@file:JvmName("VideoConfigRepositoryKt")

package com.prinenor.indeemo.screenrecording.codecmananager

import android.content.Context
import com.prinenor.indeemo.screenrecording.domainlayer.VideoConfiguration
import com.prinenor.indeemo.services.SharedPreferencesManager

fun SharedPreferencesManager.mapVideoConfigurationToDomain(
    context: Context,
    isMicrophoneAllowed: Boolean
): VideoConfiguration {

    return VideoConfiguration(
        videoBitRate = getVideoAndroidBitrateBps(context),
        width = getVideoAndroidW(context),
        height = getVideoAndroidH(context),
        maxDuration = getVideoMaxLength(context) * 1000,
        audioBitDepth = 16,
        audioSamplingRate = 44100,
        isMicrophoneAllowed = isMicrophoneAllowed
    )
}
