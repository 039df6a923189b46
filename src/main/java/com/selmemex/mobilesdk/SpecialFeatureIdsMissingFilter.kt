package com.selmemex.mobilesdk

import com.selmemex.mobilesdk.model.VendorList

// True only when the special features list is loaded and does not contain the id.
internal class SpecialFeatureIdsMissingFilter(private val vendorList: VendorList?) : (Int) -> Boolean {

    /**
     * Because the result is compared with == false, a missing list yields false.
     */
    override fun invoke(featureId: Int): Boolean = vendorList?.specialFeaturesList?.map { specialFeature -> specialFeature.id }?.contains(featureId) == false

}
