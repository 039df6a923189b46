/*
 * Sends all consent-database logs, and does nothing when the database is null.
 */
package com.selmemex.mobilesdk

import kotlinx.coroutines.CoroutineScope

/**
 * Consent veritabanındaki logları gönderir.
 */
internal suspend fun CoroutineScope.databaseFlushTask() {
    SdkController.consentDatabase?.sendAllLogs()
}
