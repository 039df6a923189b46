/*
 * Converts between sets of vendor ids and range entries. toRanges sorts the ids and compresses
 * consecutive runs into PairEntry and lone ids into SingleEntry. decodeVendorIds reads such
 * entries back from a BitWriter, starting at a bit position: a 12-bit count, then for each entry
 * one range flag, a 16-bit id and, if the flag is set, a 16-bit end id.
 */
package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.consentbuilder.BitWriter
import com.selmemex.mobilesdk.consentbuilder.entry.IdEntry
import com.selmemex.mobilesdk.consentbuilder.entry.PairEntry
import com.selmemex.mobilesdk.consentbuilder.entry.SingleEntry

class VendorRanges {
    companion object RangeCodec {

        /** Groups runs of consecutive [vendorIds] into [PairEntry] ranges and isolated ids into [SingleEntry] */
        fun toRanges(vendorIds: Set<Int>): List<IdEntry> {
            val sortedList = vendorIds.sorted()
            val list = mutableListOf<IdEntry>()
            // Index where the current run began; an empty set skips all work and yields an empty
            // list.
            var last = 0
            if (sortedList.isNotEmpty()) {
                for (i in 1 until sortedList.size) {
                    // A gap closes the run from last to i-1. For ids {1,2,3,7}, i 3 emits
                    // PairEntry(1,3), then the final step emits SingleEntry(7).
                    if (sortedList[i - 1] + 1 != sortedList[i]) {
                        list += if (sortedList[last] == sortedList[i - 1]) {
                            SingleEntry(sortedList[last])
                        } else {
                            PairEntry(sortedList[last], sortedList[i - 1])
                        }
                        last = i
                    }
                }
                list += if (sortedList[last] == sortedList[sortedList.size - 1]) {
                    SingleEntry(sortedList[last])
                } else {
                    PairEntry(sortedList[last], sortedList[sortedList.size - 1])
                }
            }
            return list
        }

        /**
         * Returns 1 when the largest id differs from maxVendorId, else 0; an empty set counts its
         * largest id as 0.
         */
        fun isMaxMismatch(vendors: Set<Int>, maxVendorId: Int): Int = if ((vendors.maxOrNull() ?: 0) != maxVendorId) 1 else 0

        fun decodeVendorIds(pos: Int, bits: BitWriter): Set<Int> {
            var readPos = pos
            val count = bits.getInt(readPos, 12); readPos += 12
            val vendorIds = mutableSetOf<Int>()
            for (j in 1..count) {
                val rangeBit = bits.getBit(readPos++); val vendor = bits.getInt(readPos, 16); readPos += 16
                if (rangeBit) {
                    val endVendor = bits.getInt(readPos, 16); readPos += 16
                    // Range bounds are inclusive; an end id below the start id adds nothing.
                    for (k in vendor..endVendor) vendorIds += k
                } else {
                    vendorIds += vendor
                }
            }
            return vendorIds
        }
    }
}
