package com.selmemex.mobilesdk.consent.ui.list

internal interface RangeListener {
    fun onVendorSelected(vendorId: Int, position: Int)
}
