/*
 * Wraps a DauData under a partition key, serialized with the JSON names PartitionKey and Data.
 */
package com.selmemex.mobilesdk.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class DauLog(
    @SerialName("PartitionKey")
    var partitionKey: String,
    @SerialName("Data")
    var data: DauData
)
