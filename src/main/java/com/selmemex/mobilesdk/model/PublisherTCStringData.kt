package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

/**
 * Represents the publisher TC segment of the TCString
 * */
@Serializable
data class PublisherTCStringData(
    val pubPurposesAllowed: Set<Int>?,
    val pubPurposesLIAllowed: Set<Int>?,
    val numOfCustomPurposes: Int?,
    val customPurposesAllowed: Set<Int>?,
    val customPurposesLIAllowed: Set<Int>?
)
