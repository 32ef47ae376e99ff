package com.prinenor.indeemo.screens.photocamera.blurcamera

/**
 * Size and rotation of a camera frame that waits for, or goes through, face detection.
 */
class FrameMetadata(val width: Int, val height: Int, val rotation: Int)
