/*
 * Orders special features by ascending id; parseVendorList uses it to sort specialFeaturesList.
 */
package com.selmemex.mobilesdk.model

import kotlin.comparisons.compareValues

class SpecialFeatureIdComparator : Comparator<SpecialFeature> {
    override fun compare(thisObj: SpecialFeature, otherObj: SpecialFeature): Int {
        return compareValues(thisObj.id, otherObj.id)
    }
}
