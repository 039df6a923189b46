/*
 * Callback contract for tapping an index and for selecting a vendor by id and list position.
 */
package com.selmemex.mobilesdk.consent.ui.list

internal interface ItemSelectionListener {
    fun onIndexTapped(idx: Int)
    fun onVendorSelected(vendorId: Int, position: Int)
}
