/*
 * Holds a point in time as epoch milliseconds, set through the companion factories: the current
 * time from Clock, a raw millisecond value, or calendar fields read as UTC.
 */
package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.time.Clock
import java.util.Calendar
import java.util.TimeZone

class Instant {
    /**
     * An instance made with the bare constructor stays at 0, the epoch.
     */
    private var timeInMillis: Long = 0

    fun toEpochMilli(): Long {
        return timeInMillis
    }

    private fun setTimeInMillis(ms: Long) {
        timeInMillis = ms
    }

    companion object {
        @JvmStatic
        fun now(): Instant {
            val instant = Instant()
            instant.setTimeInMillis(Clock.now().time)
            return instant
        }

        @JvmStatic
        fun ofEpochMilli(ms: Long): Instant {
            val instant = Instant()
            instant.setTimeInMillis(ms)
            return instant
        }

        @JvmStatic
        fun toInstant(
            year: Int,
            month: Int,
            dayOfMonth: Int,
            hour: Int,
            minute: Int,
            second: Int,
            millis: Int
        ): Instant {
            val instant = Instant()
            val utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            utcCalendar.set(Calendar.YEAR, year)
            // Calendar months count from 0, so January is 0; out-of-range values roll over under
            // the default lenient calendar, e.g. month 12 becomes January of the next year.
            utcCalendar.set(Calendar.MONTH, month)
            utcCalendar.set(Calendar.DATE, dayOfMonth)
            utcCalendar.set(Calendar.HOUR_OF_DAY, hour)
            utcCalendar.set(Calendar.MINUTE, minute)
            utcCalendar.set(Calendar.SECOND, second)
            utcCalendar.set(Calendar.MILLISECOND, millis)
            instant.setTimeInMillis(utcCalendar.timeInMillis)
            return instant
        }
    }
}
