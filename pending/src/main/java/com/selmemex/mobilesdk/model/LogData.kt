package com.selmemex.mobilesdk.model

import com.selmemex.mobilesdk.util.Clock
import kotlinx.serialization.Serializable

@Serializable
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
    var timestamp: Long
) {
    constructor(): this("", null, null, null, null, "", "", null, null,  null, null, Clock.instance.currentDate().time)
}
