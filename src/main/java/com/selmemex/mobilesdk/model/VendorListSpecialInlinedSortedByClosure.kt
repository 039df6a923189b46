package com.selmemex.mobilesdk.model

import kotlin.comparisons.compareValues

class VendorListSpecialInlinedSortedByClosure<T> : Comparator<T> {
    override fun compare(thisObj: T, otherObj: T): Int {
        val thisPurpose = thisObj as Purpose
        val otherPurpose = otherObj as Purpose
        return compareValues(thisPurpose.id, otherPurpose.id)
    }
}
