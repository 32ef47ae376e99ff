/*
 * Supplies the domain layer's VideoConfiguration, rebuilding it from stored preferences on each
 * get call and adding the current microphone flag.
 */
package com.prinenor.indeemo.screenrecording.codecmananager

import android.content.Context
import com.prinenor.indeemo.screenrecording.domainlayer.VideoConfiguration
import com.prinenor.indeemo.services.SharedPreferencesManager

class VideoConfigRepository(
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val context: Context
) :
    com.prinenor.indeemo.screenrecording.domainlayer.interfaceadapters.VideoConfigRepository {

    /**
     * Read on every get, so set it before fetching a configuration; it starts false.
     */
    var isMicrophoneAllowed = false

    override fun get(): VideoConfiguration =
        sharedPreferencesManager.mapVideoConfigurationToDomain(
            context = context,
            isMicrophoneAllowed = isMicrophoneAllowed
        )
}
