/*
 * Extension functions on any object that log through a java.util.logging Logger named after the
 * receiver's simple class name, at FINE, INFO, WARNING or SEVERE, turning null messages into empty
 * strings. The owner-taking functions delegate to the extensions and have distinct JVM names.
 */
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

@JvmName("logDebugFor")
fun logDebug(owner: Any, message: String?) = owner.logDebug(message)

@JvmName("logInfoFor")
fun logInfo(owner: Any, message: String?) = owner.logInfo(message)

@JvmName("logWarningFor")
fun logWarning(owner: Any, message: String?) = owner.logWarning(message)

@JvmName("logErrorFor")
fun logError(owner: Any, message: String?) = owner.logError(message)
