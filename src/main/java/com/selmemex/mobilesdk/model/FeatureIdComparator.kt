/*
 * Orders features by ascending id; parseVendorList uses it to sort featuresList.
 */
package com.selmemex.mobilesdk.model

import kotlin.comparisons.compareValues

class FeatureIdComparator : Comparator<Feature> {
    override fun compare(thisObj: Feature, otherObj: Feature): Int {
        return compareValues(thisObj.id, otherObj.id)
    }
}
