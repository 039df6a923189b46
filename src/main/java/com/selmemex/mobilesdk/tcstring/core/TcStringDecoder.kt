/*
 * Decodes the core segment of a TCString by reading fixed bit offsets from a BitWriter, turning
 * bitfields into 1-based id sets and fixed-width fields into numbers, strings and instants. Every
 * getter reads the bits again on each access and nothing is cached. The sections after the vendor
 * consent data have no fixed offset. Their starts are found by chaining the private helpers: they
 * first measure the vendor consent section, then the legitimate interest header, then the
 * legitimate interest data.
 */
package com.selmemex.mobilesdk.tcstring.core

import com.selmemex.mobilesdk.consentbuilder.BitWriter
import com.selmemex.mobilesdk.util.Instant
import com.selmemex.mobilesdk.util.TcStringEncoder
import com.selmemex.mobilesdk.util.VendorRanges

/**
 * Reads a TCString and exposes its typed properties.
 */
class TcStringDecoder(private val bits: BitWriter) : TcStringReader {

    override fun toBytes(): ByteArray = bits.toByteArray()

    /**
     * Bits 176 to 199 become purposes 1 to 24, so a set bit at 176 yields purpose 1;
     * purposesConsent uses the same mapping from bit 152.
     */
    override val purposesLegInt: Set<Int> get() {
        val purposes: MutableSet<Int> = HashSet()
        (176 until 200).forEach {
            if (bits.getBit(it)) purposes.add(it - 176 + 1)
        }
        return purposes
    }

    override val purposesConsent: Set<Int> get() {
        val purposes: MutableSet<Int> = HashSet()
        (152 until 176).forEach {
            if (bits.getBit(it)) purposes.add(it - 152 + 1)
        }
        return purposes
    }

    override val vendorConsents: Set<Int> get() {
        // Bit 229 selects the layout: range entries starting at 230, or a bitfield whose length is
        // the 16-bit maximum vendor id read at 213.
        return if (isVendorConsentRangeEncoded()) {
            VendorRanges.decodeVendorIds(230, bits)
        } else {
            val vendors: MutableSet<Int> = HashSet()
            (230 until getVendorConsentMaxVendorId() + 230).forEach {
                if (bits.getBit(it)) vendors.add(it - 230 + 1)
            }
            vendors
        }
    }

    /**
     * Bits 140 to 151 are twelve flags, reported as features 1 to 12.
     */
    override val specialFeatureOptIns: Set<Int> get() {
        val features: MutableSet<Int> = HashSet()
        (140 until 152).forEach {
            if (bits.getBit(it)) features.add(it - 140 + 1)
        }
        return features
    }

    override val cmpId: Int get() {
        return bits.getInt(78, 12)
    }

    /**
     * Twelve bits at 201 hold two six-bit characters, upper-cased whatever their stored case;
     * consentLanguage reads bit 108 the same way but lower-cases.
     */
    override val publisherCountryCode: String get() {
        return bits.getSixBitString(201, 12).uppercase()
    }

    /**
     * Read as 36 bits from offset 6; lastUpdated reads the next 36 bits from 42.
     */
    override val created: Instant get() = bits.getInstantFromEpoch(6, 36)

    override fun usesNonStandardStacks(): Boolean {
        return bits.getBit(139)
    }

    override val vendorLegInts: Set<Int> get() {
        // This start lies one bit past the range flag that follows the 16-bit legitimate interest
        // maximum, so computing it measures the vendor consent section first.
        val startOfVendorLegIntSection = getPublisherSectionStart()
        return if (isVendorLegIntRangeEncoded()) {
            VendorRanges.decodeVendorIds(startOfVendorLegIntSection, bits)
        } else {
            val vendors: MutableSet<Int> = HashSet()
            (startOfVendorLegIntSection until getVendorLegIntMaxVendorId() + startOfVendorLegIntSection).forEach {
                if (bits.getBit(it)) vendors.add(it - startOfVendorLegIntSection + 1)
            }
            vendors
        }
    }

    override val publisherRestrictions: Set<PublisherRestrictionEntry> get() {
        val restrictions: MutableSet<PublisherRestrictionEntry> = HashSet()
        val startOfPubRestrict = getPublisherRestrictionsStart()
        // A count of 0 skips the loop and returns an empty set.
        val sizeOfRestrictions = bits.getInt(startOfPubRestrict, 12)

        // Every read advances offset, so the reads below must keep this order, and each
        // restriction begins where the previous one ended.
        var offset = startOfPubRestrict + 12

        (1..sizeOfRestrictions).forEach { _ ->
            val purposeId = bits.getInt(offset, 6)
            offset += 6

            val restrictionType = bits.getInt(offset, 2)
            offset += 2

            val numEntries = bits.getInt(offset, 12)
            offset += 12

            // Vendors from all entries of one restriction merge into one set, so repeated ids
            // collapse.
            val venders: MutableSet<Int> = mutableSetOf()

            (1..numEntries).forEach { _ ->
                val restrictionRange = bits.getBit(offset)
                offset += 1
                val vendorId = bits.getInt(offset, 16)
                offset += 16

                // With the flag set, the entry spans 33 bits and adds an inclusive range, e.g. 5
                // to 8 adds 5, 6, 7 and 8; an end below the start adds nothing. Without the flag
                // it spans 17 bits and adds one vendor.
                if (restrictionRange) {
                    val endVendorId = bits.getInt(offset, 16)
                    for (range in vendorId..endVendorId) {
                        venders.add(range)
                    }
                    offset += 16
                } else {
                    venders.add(vendorId)
                }
            }

            restrictions.add(PublisherRestrictionEntry(purposeId, restrictionType, venders))
        }

        return restrictions
    }

    override val lastUpdated: Instant get() = bits.getInstantFromEpoch(42, 36)

    override val consentScreen: Int get() = bits.getInt(102, 6)

    override val consentLanguage: String get() = bits.getSixBitString(108, 12).lowercase()

    override val cmpVersion: Int get() = bits.getInt(90, 12)

    override val vendorListVersion: Int get() = bits.getInt(120, 12)

    override val policyVersion: Int get() = bits.getInt(132, 6)

    override val isOutOfBand: Boolean get() {
        return bits.getBit(200)
    }

    override fun isServiceSpecific(): Boolean {
        return bits.getBit(138)
    }

    private fun getPublisherRestrictionsStart(): Int {
        // Adds the length of the legitimate interest data to its start: the header maximum for a
        // bitfield, or what computeMaxVendorId returns for the decoded ids and their ranges.
        return getPublisherSectionStart() + if (isVendorLegIntRangeEncoded()) {
            val vendorLegInts = this.vendorLegInts
            TcStringEncoder.computeMaxVendorId(vendorLegInts, VendorRanges.toRanges(vendorLegInts))
        } else {
            getVendorLegIntMaxVendorId()
        }
    }

    private fun getPublisherSectionStart() = getVendorLegIntSectionStart() + 1

    private fun getVendorLegIntSectionStart(): Int {
        return getVendorConsentSectionEnd() + 16
    }

    private fun getVendorConsentSectionEnd(): Int {
        // When range encoded, the whole vendorConsents set is decoded just to measure this
        // section.
        return 230 + if (isVendorConsentRangeEncoded()) {
            val vendorConsentsSet = vendorConsents
            TcStringEncoder.computeMaxVendorId(vendorConsentsSet, VendorRanges.toRanges(vendorConsentsSet))
        } else {
            getVendorConsentMaxVendorId()
        }
    }

    fun getVendorLegIntMaxVendorId(): Int {
        // This 16-bit field sits right after the vendor consent section, so its position shifts
        // with that section's length.
        return bits.getInt(getVendorConsentSectionEnd(), 16)
    }


    fun getVendorConsentMaxVendorId(): Int {
        return bits.getInt(213, 16)
    }

    fun isVendorLegIntRangeEncoded(): Boolean {
        return bits.getBit(getVendorLegIntSectionStart())
    }

    fun isVendorConsentRangeEncoded(): Boolean {
        return bits.getBit(229)
    }
}
