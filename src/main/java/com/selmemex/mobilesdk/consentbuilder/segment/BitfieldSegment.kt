package com.selmemex.mobilesdk.consentbuilder.segment

import com.selmemex.mobilesdk.consentbuilder.BitWriter
import com.selmemex.mobilesdk.util.VendorRanges

internal class BitfieldSegment(private val bits: BitWriter) : Segment {

    override fun toBytes() = bits.toByteArray()

    /**
     * The 16-bit max vendor id follows the 3-bit segment type.
     */
    fun maxVendorId() = bits.getInt(3, 16)

    fun segmentType() = bits.getInt(0, 3)

    override fun vendorIds(): Set<Int> =
        if (isRangeEncoding()) {
            VendorRanges.decodeVendorIds(20, bits)
        } else {
            val set = HashSet<Int>()

            // vendor ids start on offset 20
            for (currentIdx in 20 until maxVendorId() + 20) {
                if (bits.getBit(currentIdx)) { // is vendor id (index) on this position set
                    // Bit 20 is vendor 1, so a set bit 24 means vendor 5.
                    set.add((currentIdx - 20) + 1) // bit index to vendor id (index 0 = vendor id 1)
                }
            }

            set
        }

    /**
     * Bit 19 chooses range entries instead of one bit per vendor.
     */
    fun isRangeEncoding() = bits.getBit(19)
}
