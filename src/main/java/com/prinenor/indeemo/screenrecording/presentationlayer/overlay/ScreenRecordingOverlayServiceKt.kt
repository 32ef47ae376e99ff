/*
 * Declares one top-level read-only string, reachable anywhere in this package.
 */
package com.prinenor.indeemo.screenrecording.presentationlayer.overlay

val NOTIFICATION_SCREEN_RECORDING_CHANNEL_ID_SERVICE = "com.prinenor.indeemo.screenrecording"
