package com.selmemex.mobilesdk.model

import kotlinx.serialization.Serializable

@Serializable
data class Vendor(
    var id: Int,
    var name: String? = null,
    var purposes: List<Int>? = null,
    var legIntPurposes: List<Int>? = null,
    var flexiblePurposes: List<Int>? = null,
    var specialPurposes: List<Int>? = null,
    var features: List<Int>? = null,
    var specialFeatures: List<Int>? = null,
    var policyUrl: String? = null,
    var overflow: Overflow? = null
) {
    constructor() : this(
        id = 0,
        name = "",
        purposes = listOf(),
        legIntPurposes = listOf(),
        flexiblePurposes = listOf(),
        specialPurposes = listOf(),
        features = listOf(),
        specialFeatures = listOf(),
        policyUrl = "",
        overflow = null
    )

    // Custom vendor ids are offset by 10000; strip the offset for the TC string.
    val idForTCString: Int
        get() = if (id > 10000) id - 10000 else id

    fun isCustom(): Boolean {
        return id > 10000
    }

    fun isFromATPList(): Boolean {
        return id > 20000
    }
}
