/*
 * Builds a daily-active-user log once, at construction, from the stored consent strings, the
 * configuration and the ConsentRatesCalculator classification, and posts it later through the API
 * client. On success it emits DAU_LOG_SENT and stores today's day of year. Failures of any kind
 * are only logged.
 */
package com.selmemex.mobilesdk.log

import android.os.Build
import com.selmemex.mobilesdk.RetailConfigFetcher
import com.selmemex.mobilesdk.SdkController
import com.selmemex.mobilesdk.database.PrivacyRepository
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.network.ApiClient
import com.selmemex.mobilesdk.model.DauData
import com.selmemex.mobilesdk.model.DauLog
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.time.Clock
import com.selmemex.mobilesdk.storage.ConsentStorage
import com.selmemex.mobilesdk.util.logDebug
import com.selmemex.mobilesdk.util.logError
import java.util.Calendar
import java.util.UUID

internal class DauLogUploader(
    private val consentPreferences: ConsentStorage?,
    private val sdk: RetailConfigFetcher?,
    dauRepository: PrivacyRepository?,
    private val vendorList: VendorList?
) {
    /**
     * The log is a snapshot taken in init, so storage or configuration changes after construction
     * are not reflected in what uploadDauLog sends.
     */
    private val dauLog: DauLog

    init {
        this.dauLog = buildDauLog()
    }

    /**
     * Missing values become empty strings, and an empty TC string makes the classification
     * UNKNOWN. gdprRequired is passed as true, so a stored gdprApplies of 0 yields
     * GDPR_NOT_APPLIED.
     */
    private fun buildDauLog(): DauLog {
        val dauData =
            DauData(
                consentPreferences?.getSelmeMexAuditId() ?: "",
                Build.MODEL,
                sdk?.configuration?.configurationVersion?.toString() ?: "",
                "Android",
                ConsentRatesCalculator.calculateConsentRates(
                    consentPreferences?.getTcString() ?: "",
                    consentPreferences?.getSelmeMexTcString() ?: "",
                    vendorList,
                    sdk,
                    consentPreferences?.getGdprApplies(),
                    true
                ).toString(),
                sdk?.configuration?.appId ?: "",
                consentPreferences?.getTcString() ?: "",
                consentPreferences?.getSelmeMexTcString() ?: "",
                1.toString(),
                Clock.now().time
            )
        // A random id is generated once per instance, so calling uploadDauLog again on the same
        // instance sends the same id.
        return DauLog(UUID.randomUUID().toString(), dauData)
    }

    suspend fun uploadDauLog(apiClient: ApiClient?, consentStorage: ConsentStorage?) {
        try {
            // A null apiClient throws at !!; the exception is caught below and logged the same way
            // as a network failure.
            val response = apiClient!!.logsService.postDauLog(dauLog)
            if (response.isSuccessful) {
                logDebug(this, "DAU log upload success. Log data: " + dauLog.data)
                logDebug(this, "DAU log upload success. Response data: " + response)

                // Notify that daily active user log has been sent
                SdkController.handleEvent(LREvent.DAU_LOG_SENT)

                // The day is stored only when the log's consentString is non-empty. It uses the
                // storage passed to this method, not the one given to the constructor, and
                // Calendar gives a value from 1 to 366 in the default time zone.
                if (dauLog.data.consentString.length > 0 && consentStorage != null) {
                    consentStorage.setDailyActiveUsers(Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
                }
            } else {
                // For a non-successful response only logs are written: no event is emitted and no
                // day is stored.
                logError(this, "DAU log upload fail. Log data: $dauLog")
                logError(this, "DAU log upload fail. Status code: " + response.code())
            }
        } catch (e: Exception) {
            logError(this, "DAU log upload fail. Log data: $dauLog")
            logError(this, "DAU log upload fail. Response data: " + e.message)
        }
    }
}
