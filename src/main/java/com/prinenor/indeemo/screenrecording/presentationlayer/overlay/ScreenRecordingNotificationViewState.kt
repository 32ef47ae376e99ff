/*
 * Describes a notification's look by resource id: small and large drawable icons, title and
 * content strings, compared by value.
 */
package com.prinenor.indeemo.screenrecording.presentationlayer.overlay

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class ScreenRecordingNotificationViewState(@DrawableRes val smallIcon: Int,
                                                @DrawableRes val largeIcon: Int,
                                                @StringRes val title: Int,
                                                @StringRes val content: Int)
