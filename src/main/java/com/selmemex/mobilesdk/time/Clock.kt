package com.selmemex.mobilesdk.time

import java.util.Date

object Clock {
    fun now(): Date = Date()
}
