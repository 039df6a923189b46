/*
 * Holds publisher settings (an enabled flag, lists of integer IDs, a name and a policy URL) that
 * kotlinx.serialization can encode and decode.
 */
package com.selmemex.mobilesdk.model.configuration

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so decoding still works when a key is missing, and callers must
 * handle null themselves.
 */
@Serializable
data class PublisherConfiguration(
    val enabled: Boolean? = null,
    val purposes: List<Int>? = null,
    val legIntPurposes: List<Int>? = null,
    val lockedPurposes: List<Int>? = null,
    val specialPurposes: List<Int>? = null,
    val features: List<Int>? = null,
    val name: String? = null,
    val policyUrl: String? = null
)
