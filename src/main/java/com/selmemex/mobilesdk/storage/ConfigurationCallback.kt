/*
 * Stores the configuration as JSON in lr_configuration.json under the app's files directory,
 * writing it on each non-null update and reading it back as a fallback.
 */
package com.selmemex.mobilesdk.storage

import android.content.Context
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.util.logWarning
import kotlinx.serialization.json.Json
import java.io.File

/**
 * Keeps the last good configuration in the app's files.
 */
class ConfigurationCallback(context: Context) {

    private val file = File(context.filesDir, "lr_configuration.json")

    /**
     * Returns null when no file is saved yet, or when reading or decoding throws; that failure is
     * logged as a warning.
     */
    fun fetchFallbackConfiguration(): Configuration? {
        if (!file.exists()) return null
        return try {
            Configuration(file.readBytes())
        } catch (e: Exception) {
            logWarning(this, "Reading stored configuration failed. $e")
            null
        }
    }

    fun onConfigurationUpdated(configuration: Configuration?) {
        configuration ?: return
        file.writeText(Json.encodeToString(Configuration.serializer(), configuration))
    }
}
