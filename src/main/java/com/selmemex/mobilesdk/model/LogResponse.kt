/*
 * Serializable log response whose two fields come from the capitalized SequenceNumber and ShardId
 * JSON keys, and are null when absent.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LogResponse(
    @SerialName("SequenceNumber") val sequenceNumber: String? = null,
    @SerialName("ShardId") val shardId: String? = null
)
