package com.selmemex.mobilesdk.consent.ui.list

internal interface VendorChangeListener {
    /**
     * idx is the vendor id, reported as 9999 when the vendor has none.
     */
    fun onVendorChanged(idx: Int, groupPosition: Int)
}
