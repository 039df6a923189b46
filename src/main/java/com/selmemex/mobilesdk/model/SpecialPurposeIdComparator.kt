/*
 * Orders special purposes by ascending id; parseVendorList uses it to sort specialPurposesList.
 */
package com.selmemex.mobilesdk.model

import kotlin.comparisons.compareValues

class SpecialPurposeIdComparator : Comparator<SpecialPurpose> {
    override fun compare(thisObj: SpecialPurpose, otherObj: SpecialPurpose): Int {
        return compareValues(thisObj.id, otherObj.id)
    }
}
