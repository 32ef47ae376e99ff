/*
 * Recording states; each constant holds one mutable videoPath shared by every reference to it.
 */
package com.prinenor.indeemo.screenrecording.domainlayer

enum class ScreenRecordingState {
    RECORDING,
    NOT_RECORDING,
    PAUSED,
    TERMINATED;

    var videoPath: String? = null
}
