package com.prinenor.indeemo.screenrecording.presentationlayer.overlay

/**
 * What the overlay timer should do, derived from the recording state.
 */
enum class TimerAction {
    START,
    RESET,
    PAUSE
}
