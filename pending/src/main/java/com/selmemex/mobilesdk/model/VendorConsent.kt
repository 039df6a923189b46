package com.selmemex.mobilesdk.model

internal data class VendorConsent(
    val vendorId: Int,
    val hasConsent: Boolean
)
