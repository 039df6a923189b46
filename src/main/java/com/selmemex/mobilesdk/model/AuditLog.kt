/*
 * Serializable audit record whose two fields map to the JSON keys PartitionKey and Data.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class AuditLog(
    @SerialName("PartitionKey") var partitionKey: String,
    @SerialName("Data") var data: LogData
)
