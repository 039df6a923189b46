/*
 * Decodes the publisher purposes segment from a BitWriter. Bits 3 to 26 and 27 to 50 are fixed
 * bitfields for purposes 1 to 24. A 6-bit count at 51 sets the length of two custom bitfields that
 * follow from bit 57. Each getter re-reads the bits when called.
 */
package com.selmemex.mobilesdk.tcstring.publishertc

import com.selmemex.mobilesdk.consentbuilder.BitWriter

/**
 * Reads the publisher purposes segment of a TCString from a given `BitWriter`
 */
class PublisherTcDecoder(private val bits: BitWriter) : PublisherTcReader {

    override fun toBytes(): ByteArray = bits.toByteArray()

    override val pubPurposesLI: Set<Int> get() {
        val set: MutableSet<Int> = HashSet()
        val from = 27
        val to = 51
        for (i in from until to) {
            if (bits.getBit(i)) set.add(i - from + 1)
        }
        return set
    }

    override val pubPurposes: Set<Int> get() {
        val set: MutableSet<Int> = HashSet()
        val from = 3
        val to = 27
        for (i in from until to) {
            if (bits.getBit(i)) set.add(i - from + 1)
        }
        return set
    }

    override val pubCustomPurposes: Set<Int> get() {
        val set: MutableSet<Int> = HashSet()
        val from = 57
        val to = from + getNumCustomPurposes()
        for (i in from until to) {
            if (bits.getBit(i)) set.add(i - from + 1)
        }
        return set
    }

    override val pubCustomPurposesLI: Set<Int> get() {
        val set: MutableSet<Int> = HashSet()
        // The custom legitimate interest bits start right after the custom purposes bits. With a
        // count of 2, custom purposes use bits 57 and 58 and these use bits 59 and 60. A count of
        // 0 makes both sets empty.
        val startOfCustomPurposesLI = 57 + getNumCustomPurposes()
        val from = startOfCustomPurposesLI
        val to = from + getNumCustomPurposes()
        for (i in from until to) {
            if (bits.getBit(i)) set.add(i - from + 1)
        }
        return set
    }

    fun getNumCustomPurposes() : Int {
        return bits.getInt(51, 6)
    }

}
