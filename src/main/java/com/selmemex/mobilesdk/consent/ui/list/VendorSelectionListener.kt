package com.selmemex.mobilesdk.consent.ui.list

internal interface VendorSelectionListener {
    /**
     * Receives the chosen vendor id together with its adapter position.
     */
    fun onVendorSelected(vendorId: Int, position: Int)
}
