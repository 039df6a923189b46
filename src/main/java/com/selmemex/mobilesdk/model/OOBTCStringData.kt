package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/**
 * Represents an out-of-band (allowed or disclosed vendors) segment of the TCString
 * */
@Serializable
data class OOBTCStringData(
    val vendors: Set<Int>?
)
