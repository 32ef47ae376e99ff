/*
 * Declares an internal view-state class with no properties or members yet.
 */
package com.prinenor.indeemo.screenrecording.presentationlayer.result

internal class ScreenRecordingResultViewState()
