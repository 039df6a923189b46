package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.model.VendorList

// True only when the vendor list is loaded and does not contain the id.
internal class VendorIdsMissingFilter(private val vendorList: VendorList?) : (Int) -> Boolean {

    /**
     * A null vendor list or vendors list yields false, never true.
     */
    override fun invoke(vendorId: Int): Boolean = vendorList?.vendorsList?.map { vendor -> vendor.id }?.contains(vendorId) == false

}
