package com.prinenor.indeemo.screenrecording.presentationlayer.overlay

/**
 * What the overlay timer should do, derived from the recording state. NONE leaves it as it is.
 */
enum class TimerAction {
    NONE,
    START,
    RESET,
    PAUSE
}
