/*
 * Routes java.util.logging output to Android's Log. installRootHandler strips the root logger's
 * handlers and attaches one AndroidLogHandler, and setDebugLevel later switches the root threshold
 * between FINE and WARNING. Each record then passes through publish, which maps its level to an
 * Android priority, prefixes the text with a level label, appends any stack trace and writes it
 * with the logger's name as tag.
 */
package com.selmemex.mobilesdk.util

import android.util.Log
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogManager
import java.util.logging.LogRecord
import java.util.logging.Logger

// Forwards java.util.logging records to Android's Log.
class AndroidLogHandler : Handler() {

    companion object LogHandlerSetup {

        /**
         * Replaces all handlers of the root logger with an [AndroidLogHandler] and sets its level to FINE.
         */
        fun installRootHandler() {
            // The empty name selects the root logger, whose handlers named loggers reach through
            // normal parent propagation.
            val rootLogger: Logger = LogManager.getLogManager().getLogger("")
            val handlers: Array<Handler> = rootLogger.handlers

            // Remove all existing handlers
            handlers.forEach { handler ->
                rootLogger.removeHandler(handler)
            }

            rootLogger.addHandler(AndroidLogHandler())

            rootLogger.level = Level.FINE
        }

        fun setDebugLevel(isDebug: Boolean) {
            val rootLogger = Logger.getLogger("")

            // Only the root logger's threshold changes; WARNING drops FINE and INFO records from
            // loggers without their own level before they reach publish.
            rootLogger.level = if (isDebug) Level.FINE else Level.WARNING
        }
    }

    private fun toAndroidPriority(level: Level): Int {
        // Only exact level values match, so CONFIG, FINER, FINEST and custom levels all fall
        // through to DEBUG.
        return when (level.intValue()) {
            Level.SEVERE.intValue() -> Log.ERROR
            Level.WARNING.intValue() -> Log.WARN
            Level.INFO.intValue() -> Log.INFO
            else -> Log.DEBUG
        }
    }

    override fun isLoggable(record: LogRecord?): Boolean {
        return super.isLoggable(record)
    }

    override fun publish(record: LogRecord?) {
        val tag = record?.loggerName
        // A null record is still published, at DEBUG priority with an empty message and a null
        // tag.
        val level = record?.level ?: Level.FINE
        val priority = toAndroidPriority(level)
        var message = formatMessage(record)

        val thrown = record?.thrown
        if (thrown != null) {
            message += ": ${Log.getStackTraceString(thrown)}"
        }

        // Log.println may throw a RuntimeException; report it instead of crashing
        try {
            Log.println(priority, tag, message)
        } catch (e: RuntimeException) {
            Log.e(AndroidLogHandler::class.java.simpleName, "Error logging message", e)
        }
    }

    private fun formatMessage(record: LogRecord?): String {
        val message = when (record?.level?.intValue()) {
            Level.SEVERE.intValue() -> "[Error] ${record?.message}"
            Level.WARNING.intValue() -> "[Warning] ${record?.message}"
            Level.INFO.intValue() -> "[Info] ${record?.message}"
            Level.FINE.intValue() -> "[Debug] ${record?.message}"
            else -> record?.message
        }
        return message ?: ""
    }

    override fun flush() {}

    override fun close() {}
}
