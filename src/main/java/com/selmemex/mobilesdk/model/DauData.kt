/*
 * Serializable record of one consent snapshot; auditId, consentStatus, both consent strings and
 * timestamp are required, while the other fields may be null.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

@Serializable
data class DauData(
    val auditId: String,
    val deviceType: String?,
    val configVersion: String?,
    val osFamily: String?,
    val consentStatus: String,
    val appId: String?,
    val consentString: String,
    val customConsentString: String,
    val libraryVersion: String?,
    val timestamp: Long
)
