/*
 * Builds one audit log entry when the object is constructed, then sends it with upload. The entry
 * comes from the supplied LogData or, if that is null, is put together from stored consent
 * strings, configuration and the device model. On a non-success response or a thrown exception,
 * the entry's data is written to the repository. The AuditLog is fixed at construction, so
 * repeated upload calls resend the same id and timestamp.
 */
package com.selmemex.mobilesdk.log

import android.os.Build
import com.selmemex.mobilesdk.RetailConfigFetcher
import com.selmemex.mobilesdk.consentbuilder.ConsentStringParser
import com.selmemex.mobilesdk.consentbuilder.TcStringParts
import com.selmemex.mobilesdk.database.PrivacyRepository
import com.selmemex.mobilesdk.network.ApiClient
import com.selmemex.mobilesdk.model.AuditLog
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.LogData
import com.selmemex.mobilesdk.model.TCStringDataRequest
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.time.Clock
import com.selmemex.mobilesdk.storage.ConsentStorage
import com.selmemex.mobilesdk.util.TcStringRequestMapper
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logError
import java.util.UUID

internal class LogUploader(
    private val logData: LogData?,
    private val consentData: ConsentStorage?,
    private val configHolder: RetailConfigFetcher?,
    private val logDatabase: PrivacyRepository?,
    private val vendorList: VendorList?, // Nullable dependency
    private val eventOrigin: EventOrigin?
) {

    /**
     * Initialised once during construction, so every upload call on this instance posts the same
     * entry.
     */
    private val auditLog: AuditLog = buildAuditLog()

    private fun buildAuditLog(): AuditLog {
        // Use provided data or build new one if logData is null
        val data = logData ?: run {
            // Missing stored values fall back to an empty string or 0, so a log is still built
            // when storage or configuration is null.
            val selmeMexAuditId = this.consentData?.getSelmeMexAuditId() ?: ""
            val model = Build.MODEL
            val configVersion = configHolder?.configuration?.configurationVersion ?: 0
            val tcString = this.consentData?.getTcString() ?: ""
            val selmeMexTcString = this.consentData?.getSelmeMexTcString() ?: ""
            // An empty TC string skips parsing, and the resulting null makes toTcStringRequest
            // return null for tcStringData.
            val parsedTcString = if (tcString.isNotEmpty()) {
                ConsentStringParser().parse(tcString)
            } else {
                null
            }
            val appId = configHolder?.configuration?.appId ?: ""
            val gdprApplies = this.consentData?.getGdprApplies()
            // The event type comes from both consent strings, and is then passed along with
            // consentData to applyConsentState, so building the log also triggers that call.
            val eventType = ConsentRatesCalculator.calculateConsentRates(
                tcString,
                selmeMexTcString,
                vendorList,
                configHolder,
                gdprApplies,
                false
            )
            ConsentRatesCalculator.applyConsentState(eventType, consentData)
            // The timestamp records construction time, not upload time.
            val timestamp = Clock.now().time
            val tcStringData = parsedTcString.toTcStringRequest()
            LogData(
                selmeMexAuditId,
                model,
                tcStringData,
                configVersion,
                "Android",
                tcString,
                selmeMexTcString,
                1.toString(),
                eventOrigin.toString(),
                appId,
                eventType.toString(),
                timestamp
            )
        }

        // A fresh random id is generated even when logData was supplied.
        val id = UUID.randomUUID().toString()
        return AuditLog(id, data)
    }

    private fun TcStringParts?.toTcStringRequest(): TCStringDataRequest? {
        return this?.let {
            TcStringRequestMapper.toRequest(this)
        }
    }

    suspend fun upload(client: ApiClient) {
        // Both HTTP failures and exceptions go to saveFailedLog, so upload never throws these to
        // its caller.
        try {
            val response = client.logsService.postAuditLog(auditLog)
            if (response.isSuccessful) {
                logDebug(this, "Log upload success. Log data: $auditLog")
                logDebug(this, "Log upload success. Response data: $response")
            } else {
                val errorMessage = "message: ${response.message()}, error code: ${response.code()}"
                saveFailedLog(errorMessage)
            }
        } catch (exception: Exception) {
            saveFailedLog("${exception.message}")
        }
    }

    private suspend fun saveFailedLog(errorMessage: String) {
        logError(this, "Log upload fail. Log data: $auditLog, saving log to database")
        logError(this, "Log upload fail. Response data: $errorMessage, saving log to database")
        // Only the inner data is saved, without the AuditLog id; nothing is stored when
        // logDatabase is null.
        logDatabase?.saveLog(auditLog.data)
    }
}
