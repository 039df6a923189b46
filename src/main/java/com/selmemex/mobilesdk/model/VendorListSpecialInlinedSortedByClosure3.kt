package com.selmemex.mobilesdk.model

import kotlin.comparisons.compareValues

class VendorListSpecialInlinedSortedByClosure3<T> : Comparator<T> {
    override fun compare(thisObj: T, otherObj: T): Int {
        val thisFeature = thisObj as Feature
        val otherFeature = otherObj as Feature
        return compareValues(thisFeature.id, otherFeature.id)
    }
}
