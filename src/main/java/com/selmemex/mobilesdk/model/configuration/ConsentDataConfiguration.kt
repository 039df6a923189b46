/*
 * Holds serializable consent settings, which isValid checks: publisher restrictions first, then
 * vendor ids.
 */
package com.selmemex.mobilesdk.model.configuration

import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import kotlinx.serialization.Serializable

@Serializable
data class ConsentDataConfiguration(
    val vendors: Set<Int>? = null,
    val handleLegIntOnAcceptAndDenyAll: Boolean? = null,
    val publisher: PublisherConfiguration? = null,
    var publisherRestrictions: Set<PublisherRestrictionEntry?>? = null
) {
    fun isValid(): Boolean {
        publisherRestrictions?.let { restrictions ->
            restrictions.forEach { restriction ->
                if (restriction?.isValid() == false) {
                    // Null entries are skipped; forEach is inline, so this return leaves isValid
                    // itself.
                    return false
                }
            }
        }

        // Null vendors give false, an empty set gives true, and {3, 0} fails on 0.
        return vendors?.all { it > 0 } ?: false
    }
}
