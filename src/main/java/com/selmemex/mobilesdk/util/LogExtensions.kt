package com.selmemex.mobilesdk.util

import java.util.logging.Level
import java.util.logging.Logger

fun Any.logDebug(message: String?) {
    loggerFor(this).log(Level.FINE, message.orEmpty())
}

fun Any.logInfo(message: String?) {
    loggerFor(this).log(Level.INFO, message.orEmpty())
}

fun Any.logWarning(message: String?) {
    loggerFor(this).log(Level.WARNING, message.orEmpty())
}

fun Any.logError(message: String?) {
    loggerFor(this).log(Level.SEVERE, message.orEmpty())
}

private fun loggerFor(owner: Any): Logger {
    return Logger.getLogger(owner.javaClass.simpleName)
}
