/*
 * Orders vendors by name, case-insensitively in the default locale, and places names that start
 * with neither a letter nor a digit after all other names.
 */
package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.model.Vendor
import java.util.Locale

class VendorComparators {

    companion object NameComparator : Comparator<Vendor> {

        override fun compare(vendor1: Vendor, vendor2: Vendor): Int {
            return when {
                // A null or empty name on either side makes the pair compare equal, whatever the
                // other name is.
                vendor1.name.isNullOrEmpty() || vendor2.name.isNullOrEmpty() -> 0
                // Two names that both start with a symbol are compared case-sensitively.
                !vendor1.name!!.first().isLetterOrDigit() && !vendor2.name!!.first().isLetterOrDigit() -> vendor1.name!!.compareTo(vendor2.name!!)
                !vendor1.name!!.first().isLetterOrDigit() -> 1
                !vendor2.name!!.first().isLetterOrDigit() -> -1
                else -> vendor1.name!!.lowercase(Locale.getDefault()).compareTo(vendor2.name!!.lowercase(Locale.getDefault()))
            }
        }
    }
}
