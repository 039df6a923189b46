/*
 * Links a vendor id to optional purpose and special-feature id sets.
 */
package com.selmemex.mobilesdk.model

data class VendorData(
    val vendorId: Int,
    val purposesIds: Set<Int>? = null,
    val specialFeaturesIds: Set<Int>? = null
)
