package com.prinenor.indeemo.screenrecording.domainlayer.interfaceadapters

import com.prinenor.indeemo.screenrecording.domainlayer.VideoConfiguration
import com.prinenor.indeemo.screenrecording.domainlayer.core.Repository

/**
 * Repository of VideoConfiguration whose argument-free get returns a non-null configuration, which
 * the overlay view model passes to initScreenRecorder.
 */
interface VideoConfigRepository : Repository<VideoConfiguration> {
    fun get(): VideoConfiguration
}
