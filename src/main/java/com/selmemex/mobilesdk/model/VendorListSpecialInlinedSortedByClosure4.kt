package com.selmemex.mobilesdk.model

import kotlin.comparisons.compareValues

class VendorListSpecialInlinedSortedByClosure4<T> : Comparator<T> {
    override fun compare(thisObj: T, otherObj: T): Int {
        val thisSpecialFeature = thisObj as SpecialFeature
        val otherSpecialFeature = otherObj as SpecialFeature
        return compareValues(thisSpecialFeature.id, otherSpecialFeature.id)
    }
}
