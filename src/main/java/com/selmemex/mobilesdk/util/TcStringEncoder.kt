package com.selmemex.mobilesdk.util

import com.selmemex.mobilesdk.consentbuilder.BitWriter
import com.selmemex.mobilesdk.consentbuilder.entry.IdEntry
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry

class TcStringEncoder {
    companion object {
        // Each individual vendor/purpose is encoded as 1 bit,
        // so the total length of the bit string is equal to the maximum vendor/purpose id,
        // not the count of consented ids
        fun encodeVendorBits(bits: BitWriter, startingOffset: Int, vendorsBitField: Set<Int>): Int {
            // Ids are 1-based, so id N goes to bit startingOffset + N - 1. For {2,5} at offset 10,
            // bits 10..14 become 0,1,0,0,1 and 15 is returned. An empty set writes nothing and
            // returns the offset unchanged.
            for (id in 0 until (vendorsBitField.maxOrNull() ?: 0)) {
                if (vendorsBitField.contains(id + 1)) {
                    bits.setBit(startingOffset + id)
                } else {
                    bits.clearBit(startingOffset + id)
                }
            }
            return startingOffset + (vendorsBitField.maxOrNull() ?: 0)
        }

        fun encodeRanges(bits: BitWriter, startingOffset: Int, ranges: List<IdEntry>): Int {
            var offset = startingOffset
            // The entry count takes 12 bits, so it holds at most 4095 entries.
            bits.write(offset, 12, ranges.size)
            offset += 12
            ranges.forEach {
                offset = it.write(bits, offset)
            }
            return offset
        }

        /**
         * Returns the smaller of the bitfield length (the highest id) and the range encoding
         * length in bits.
         */
        fun computeMaxVendorId(vendorBits: Set<Int>, vendorRanges: List<IdEntry>): Int =
            minOf(vendorBits.maxOrNull() ?: 0, rangesLength(vendorRanges))

        /**
         * set may be null only when max is 0, because the loop then never dereferences it.
         */
        fun bitString(max: Int, set: Set<Int>?): String {
            val res = StringBuilder()
            for (i in 0 until max) {
                res.append(if (set!!.contains(i + 1)) "1" else "0")
            }
            return res.toString()
        }

        fun restrictionString(restriction: PublisherRestrictionEntry): String {
            val res = StringBuilder()
            // Null or empty vendors give an empty string. '_' marks ids that carry no restriction.
            val max = restriction.vendors?.maxOrNull() ?: 0
            for (i in 0 until max) {
                res.append(if (restriction.vendors!!.contains(i + 1)) restriction.restrictionType else "_")
            }
            return res.toString()
        }

        // to encode this, we need to know how long it will be.
        // so this is sort of a pre-encoding
        fun publisherRestrictionsLength(restrictions: Set<PublisherRestrictionEntry?>?): Int {
            // 12 bits for the count, plus 8 per restriction and its ranges. A null set gives 12. A
            // null or vendor-less entry adds 8 + 12, so one such entry totals 32.
            return restrictions?.fold(12) { acc, restriction ->
                acc + (8 + rangesLength(VendorRanges.toRanges(restriction?.vendors ?: setOf())))
            } ?: 12
        }

        /**
         * 12 bits for the entry count, plus each entry's own size.
         */
        private fun rangesLength(ranges: List<IdEntry>): Int = 12 + ranges.map {
            it.size()
        }.sum()
    }
}
