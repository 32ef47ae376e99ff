@file:JvmName("VideoConfigRepositoryKt")

package com.prinenor.indeemo.screenrecording.codecmananager

import android.content.Context
import com.prinenor.indeemo.screenrecording.domainlayer.VideoConfiguration
import com.prinenor.indeemo.services.SharedPreferencesManager

fun SharedPreferencesManager.mapVideoConfigurationToDomain(
    context: Context,
    isMicrophoneAllowed: Boolean
): VideoConfiguration {

    // Preference values are read on every call, so a change to preferences shows up in the next
    // configuration.
    return VideoConfiguration(
        videoAndroidBitrateBps = getVideoAndroidBitrateBps(context),
        videoAndroidFPS = getVideoAndroidH(context),
        videoAndroidFrequencyKHz = getVideoAndroidW(context),
        maxLengthMs = getVideoMaxLength(context) * 1000,
        audioChannel = 16,//mono
        audioSampleRate = 44100,
        isMicrophoneRecordEnabled = isMicrophoneAllowed
    )
}
