/*
 * Builds the screen-recording VideoConfiguration from values read through
 * SharedPreferencesManager, plus a microphone flag held only in memory by the repository. get()
 * rebuilds the configuration on every call, so it reflects the current stored values.
 */
package com.prinenor.indeemo.screenrecording.data

import android.content.Context

import com.prinenor.indeemo.screenrecording.domainlayer.VideoConfiguration
import com.prinenor.indeemo.screenrecording.domainlayer.interfaceadapters.VideoConfigRepository
import com.prinenor.indeemo.services.SharedPreferencesManager

class VideoConfigRepositoryImpl(
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val context: Context
) : VideoConfigRepository {

    /**
     * Not persisted; callers must set it before calling get() for audio to be included, and it
     * defaults to false.
     */
    var isMicrophoneAllowed = false

    override fun get(): VideoConfiguration =
        sharedPreferencesManager.mapVideoConfigurationToDomain(
            context,
            isMicrophoneAllowed
        )
}

fun SharedPreferencesManager.mapVideoConfigurationToDomain(
    context: Context,
    isMicrophoneAllowed: Boolean
): VideoConfiguration =
    VideoConfiguration(getVideoAndroidBitrateBps(context),
        getVideoAndroidW(context),
        getVideoAndroidH(context),
        getVideoMaxLength(context) * 1000,
        16,
        44100,
        isMicrophoneAllowed)
