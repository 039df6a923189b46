package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.model.VendorList

// True only when the purposes list is loaded and does not contain the id.
internal class PurposeIdsMissingFilter(private val vendorList: VendorList?) : (Int) -> Boolean {

    /**
     * A null list gives false; with purpose ids 1 and 2, id 3 gives true.
     */
    override fun invoke(purposeId: Int): Boolean = vendorList?.purposesList?.map { purpose -> purpose.id }?.contains(purposeId) == false

}
