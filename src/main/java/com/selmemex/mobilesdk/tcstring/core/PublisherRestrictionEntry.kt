/*
 * Holds one publisher restriction as read from serialized data and checks that it is complete and
 * in range.
 */
package com.selmemex.mobilesdk.tcstring.core

import com.selmemex.mobilesdk.model.PubRestrictionType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PublisherRestrictionEntry(
    val purposeId: Int? = null,

    val restrictionType: Int? = null,

    @SerialName("restrictedVendors")
    val vendors: Set<Int>? = null
) {
    /**
     * An empty vendor set passes, since all on an empty collection is true.
     */
    fun isValid() = purposeId != null &&
        restrictionType != null &&
        vendors != null &&
        restrictionType >= PubRestrictionType.NOT_ALLOWED.value &&
        restrictionType <= PubRestrictionType.UNDEFINED.value &&
        purposeId > 0 &&
        vendors.all { it > 0 }
}
