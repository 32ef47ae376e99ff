/*
 * Returns the device's current offset from UTC in whole hours, adding the daylight-saving amount
 * only when daylight time is in effect now.
 */
package com.prinenor.indeemo.util

import android.content.Context
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone
import java.util.concurrent.TimeUnit

object TimezoneManager {

    fun getTimezoneOffset(context:Context):Long {
        val locale = context.resources.configuration.locales.getFirstMatch(context.resources.assets.locales)
        val tz = GregorianCalendar(TimeZone.getDefault(), locale).timeZone
        var offset = tz.rawOffset
        if (tz.inDaylightTime(Date())) {
            offset += tz.dstSavings
        }
        // Integer conversion drops any minutes, so +5:30 (19,800,000 ms) gives 5 and -3:30
        // (-12,600,000 ms) gives -3.
        return TimeUnit.HOURS.convert(offset.toLong(), TimeUnit.MILLISECONDS);
    }

}
