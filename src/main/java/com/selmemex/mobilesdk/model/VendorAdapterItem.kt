/*
 * Holds one vendor row's flags; every field is nullable and has a default value.
 */
package com.selmemex.mobilesdk.model

data class VendorAdapterItem(
    var id: Int? = 9999,
    val name: String? = "",
    var isTurned: Boolean? = false,
    val type: Int? = 0,
    var isCustom: Boolean? = false,
    val claimsConsent: Boolean? = false,
    val isLocked: Boolean? = false
)
