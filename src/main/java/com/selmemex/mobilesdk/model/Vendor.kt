/*
 * Holds one vendor record for Room's vendors table and for kotlinx serialization, with its lists
 * of purpose and feature ids and its policy URL; the derived properties sort the id by thresholds.
 */
package com.selmemex.mobilesdk.model

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.serialization.Serializable

/**
 * The overflow field is marked Ignore, so it is not stored as a column.
 */
@Serializable
@Entity(tableName = "vendors")
data class Vendor(
    @PrimaryKey var id: Int,
    var name: String? = null,
    var purposes: List<Int>? = null,
    var legIntPurposes: List<Int>? = null,
    var flexiblePurposes: List<Int>? = null,
    var specialPurposes: List<Int>? = null,
    var features: List<Int>? = null,
    var specialFeatures: List<Int>? = null,
    var policyUrl: String? = null,
    @Ignore var overflow: Overflow? = null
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

    /**
     * The bound is exclusive: id 10000 is not custom, while 10001 is, with idForTCString 1.
     */
    val isCustom: Boolean
        get() = id > 10000

    /**
     * Any id above 20000 is also custom. For example, 20005 is both, and its idForTCString is
     * 10005.
     */
    val isFromATPList: Boolean
        get() = id > 20000
}
