/*
 * Gives the current time corrected by the network offset that TimingManager last measured.
 */
package com.selmemex.mobilesdk.time

import com.selmemex.mobilesdk.service.ntp.TimingManager
import java.util.Date

object Clock {
    fun now(): Date = Date(System.currentTimeMillis() + TimingManager.getInstance().offset)
}
