/*
 * Holds one log record that is both serializable and stored by Room in the log_data table.
 */
package com.selmemex.mobilesdk.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.selmemex.mobilesdk.time.Clock
import kotlinx.serialization.Serializable

/**
 * Rows are keyed by timestamp alone, so two records with equal timestamps share one key.
 */
@Serializable
@Entity(tableName = "log_data")
data class LogData(
    var auditId: String,
    var deviceType: String?,
    var consentData: TCStringDataRequest?,
    var configVersion: Int?,
    var osFamily: String?,
    var consentString: String,
    var customConsentString: String,
    var libraryVersion: String?,
    var eventOrigin: String?,
    var appId: String?,
    var eventName: String?,
    @PrimaryKey var timestamp: Long
) {
    /**
     * Fills the required strings with empty text and the nullable fields with null, and stamps the
     * record with the current Clock time.
     */
    constructor(): this("", null, null, null, null, "", "", null, null,  null, null, Clock.now().time)
}
