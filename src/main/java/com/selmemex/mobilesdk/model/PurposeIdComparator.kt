/*
 * Orders purposes by ascending id; parseVendorList uses it to sort purposesList.
 */
package com.selmemex.mobilesdk.model

import kotlin.comparisons.compareValues

class PurposeIdComparator : Comparator<Purpose> {
    override fun compare(thisObj: Purpose, otherObj: Purpose): Int {
        return compareValues(thisObj.id, otherObj.id)
    }
}
