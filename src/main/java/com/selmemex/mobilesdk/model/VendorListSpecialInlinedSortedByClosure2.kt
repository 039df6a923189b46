package com.selmemex.mobilesdk.model

import kotlin.comparisons.compareValues

class VendorListSpecialInlinedSortedByClosure2<T> : Comparator<T> {
    override fun compare(thisObj: T, otherObj: T): Int {
        val thisSpecialPurpose = thisObj as SpecialPurpose
        val otherSpecialPurpose = otherObj as SpecialPurpose
        return compareValues(thisSpecialPurpose.id, otherSpecialPurpose.id)
    }
}
