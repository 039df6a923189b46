/*
 * Collects consent values through chained setters, then packs them into bit-level segments when
 * build() is called. Each setter stores one value and returns the same builder, so the calls can
 * come in any order. build() checks every core value and throws BuilderException for the first one
 * that is missing, before buildCoreSegment reads them with non-null assertions. The core segment
 * is always produced. The allowed-vendors, disclosed-vendors and publisher segments are built only
 * when their fields are non-null, and all four go back together in TcStringParts. Each segment
 * sizes a ByteArray from its bit length and fills it through one BitWriter.
 */
package com.selmemex.mobilesdk.consentbuilder

import com.selmemex.mobilesdk.consentbuilder.segment.BitfieldSegment
import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import com.selmemex.mobilesdk.tcstring.core.TcStringDecoder
import com.selmemex.mobilesdk.tcstring.publishertc.PublisherTcDecoder
import com.selmemex.mobilesdk.tcstring.publishertc.PublisherTcEntry
import com.selmemex.mobilesdk.util.Instant
import com.selmemex.mobilesdk.util.TcStringEncoder
import com.selmemex.mobilesdk.util.VendorRanges

internal class TcStringBuilder() {

    /**
     * lateinit instead of nullable, so build() tests isInitialized on it before buildCoreSegment
     * reads it.
     */
    private lateinit var consentRecordCreated: Instant

    private lateinit var consentRecordLastUpdated: Instant

    private var cmpId: Int? = null

    private var cmpVersion: Int? = null

    private var consentScreenId: Int? = null

    private lateinit var consentLanguage: String

    private var vendorListVersion: Int? = null

    private var tcfPolicyVersion: Int? = null

    private var isServiceSpecific: Boolean? = null

    private var useNonStandardStacks: Boolean? = null

    /**
     * Only ids 1 to 12 are looked up when the core segment is written; any other ids are stored
     * but not encoded.
     */
    private var specialFeaturesOptIn: MutableSet<Int>? = null

    /**
     * Only ids 1 to 24 are looked up when the core segment is written.
     */
    private var purposesConsent: MutableSet<Int>? = null

    private var purposesLITransparency: MutableSet<Int>? = null

    private var purposeOneTreatment: Boolean? = null

    private var publisherCountryCode: String? = null

    /**
     * Stored in ascending order by its setter; its largest id, or 0 when the set is empty, becomes
     * the 16-bit max vendor id.
     */
    private var vendorsBitField: Set<Int>? = null

    private var vendorLegIntsBitField: Set<Int>? = null

    /**
     * Its size goes into a 12-bit count, and each entry is written as a purpose id, a restriction
     * type and a vendor range list.
     */
    private var pubRestrictions: Set<PublisherRestrictionEntry>? = null

    private var disclosedVendors: Set<Int>? = null

    /**
     * When this is null, build() returns no allowed-vendors segment; disclosedVendors and
     * publisherTc work the same way for their segments.
     */
    private var allowedVendors: Set<Int>? = null

    private var publisherTc: PublisherTcEntry? = null

    /**
     * Written into the first 6 bits of the core segment.
     */
    private val version: Int = 2

    /**
     * Returns this via apply so calls can chain; the other setters follow the same pattern.
     */
    fun setConsentRecordCreated(consentRecordCreated: Instant) = this.apply {
        this.consentRecordCreated = consentRecordCreated
    }

    fun setConsentRecordLastUpdated(consentRecordUpdated: Instant) = this.apply {
        this.consentRecordLastUpdated = consentRecordUpdated
    }

    fun setConsentScreenId(cmpScreenID: Int): TcStringBuilder = this.apply {
        this.consentScreenId = cmpScreenID
    }

    fun setTcfPolicyVersion(tcfVersion: Int): TcStringBuilder = this.apply {
        this.tcfPolicyVersion = tcfVersion
    }

    fun setVendorListVersion(vendorListVersion: Int): TcStringBuilder = this.apply {
        this.vendorListVersion = vendorListVersion
    }

    fun setVendorLegIntsBitField(vendorsLegIntBitField: Set<Int>) = this.apply {
        // sorted().toSet() gives a set that iterates in ascending id order, and the range and bit
        // encoders receive the ids in that order.
        this.vendorLegIntsBitField = vendorsLegIntBitField.sorted().toSet()
    }

    fun setCmpId(cmpID: Int) = this.apply {
        this.cmpId = cmpID
    }

    fun setCmpVersion(cmpVersion: Int) = this.apply {
        this.cmpVersion = cmpVersion
    }

    fun setUseNonStandardStacks(useNonStandardTextValue: Boolean) = this.apply {
        this.useNonStandardStacks = useNonStandardTextValue
    }

    fun setSpecialFeaturesOptIn(specialFeaturesOptIn: Set<Int>) = this.apply {
        this.specialFeaturesOptIn = specialFeaturesOptIn as MutableSet<Int>
    }

    fun setVendorsBitField(vendorsBitField: Set<Int>) = this.apply {
        this.vendorsBitField = vendorsBitField.sorted().toSet()
    }

    /**
     * Builds the disclosed-vendors segment when disclosed is true, or the allowed-vendors segment
     * when it is false. The layout is a 3-bit type, a 16-bit max id at bits 3 to 18, an encoding
     * flag at bit 19, and vendor data from bit 20. The chosen set must be non-null, which build()
     * ensures by calling this only when that set is present.
     */
    private fun buildVendorSegment(disclosed: Boolean): BitfieldSegment {
        val ids = if (disclosed) disclosedVendors!! else allowedVendors!!
        val ranges = VendorRanges.toRanges(ids)
        val maxIDLen = TcStringEncoder.computeMaxVendorId(ids, ranges)
        // Adds 20 header bits to the vendor data length; for example, a totalLen of 45 gives 45 /
        // 8 = 5 bytes plus 1 for the 5 leftover bits, so 6 bytes.
        val totalLen = 20 + maxIDLen
        var data = ByteArray(totalLen / 8 + if (totalLen % 8 != 0) 1 else 0)
        var writer = BitWriter(data)
        writer.write(0, 3, if (disclosed) SegmentType.DISCLOSED_VENDORS.ordinal else SegmentType.ALLOWED_VENDORS.ordinal)
        writer.write(3, 16, if (disclosed) disclosedVendors?.maxOrNull() ?: 0 else allowedVendors?.maxOrNull() ?: 0)
        // A result of 1 sets bit 19 and writes the ids as ranges; any other result clears bit 19
        // and writes one bit per id.
        if (VendorRanges.isMaxMismatch(ids, maxIDLen) == 1) {
            writer.setBit(19)
            TcStringEncoder.encodeRanges(writer, 20, ranges)
        } else {
            writer.clearBit(19)
            TcStringEncoder.encodeVendorBits(writer, 20, ids)
        }
        return BitfieldSegment(writer)
    }

    fun setConsentLanguage(consentLanguage: String) = this.apply {
        this.consentLanguage = consentLanguage
    }

    fun setPurposesConsent(purposesConsent: Set<Int>) = this.apply {
        this.purposesConsent = purposesConsent as MutableSet<Int>
    }

    fun setPurposesLITransparency(purposesLITransparency: Set<Int>) = this.apply {
        this.purposesLITransparency = purposesLITransparency as MutableSet<Int>
    }

    /**
     * Layout: a 3-bit type, 24 consent bits at 3 to 26, 24 LI bits at 27 to 50, and a 6-bit custom
     * count at 51 to 56. After that come one bit per custom purpose for consent, then one per
     * custom purpose for LI. With 3 custom purposes, totalLen is 57 + 6 = 63 bits, which rounds up
     * to 8 bytes.
     */
    private fun buildPublisherTc(): PublisherTcDecoder {
        val totalLen = 57 + 2 * (publisherTc?.numOfCustomPurposes ?: 0)
        val data = ByteArray(totalLen / 8 + if (totalLen % 8 != 0) 1 else 0)
        var writer = BitWriter(data)
        //Write segment type
        writer.write(0, 3, SegmentType.PUBLISHER_TC.ordinal)
        //Write pub purposes consent
        if (publisherTc?.pubPurposes != null) {
            (0 until 24).forEach {
                // Purpose n maps to bit n + 2, so purpose 1 is bit 3 and purpose 24 is bit 26; a
                // null set skips this loop entirely.
                if (publisherTc!!.pubPurposes!!.contains(it + 1)) writer.setBit(it + 3)
                else writer.clearBit(it + 3)
            }
        }
        //Write pub purposes LI
        if (publisherTc?.pubPurposesLI != null) {
            (0 until 24).forEach {
                // Purpose n maps to bit n + 26, so purpose 1 is bit 27 and purpose 24 is bit 50.
                if (publisherTc!!.pubPurposesLI!!.contains(it + 1)) writer.setBit(it + 27)
                else writer.clearBit(it + 27)
            }
        }
        //Write number of custom purposes
        writer.write(51, 6, publisherTc?.numOfCustomPurposes ?: 0)
        //Write custom purposes
        var bitIdx = 57
        // Custom purpose i, from 1 up to the count, takes the next bit at bitIdx; a count of 0
        // writes nothing here.
        if (publisherTc?.pubCustomPurposes != null) {
            for (i in 1..(publisherTc?.numOfCustomPurposes ?: 0)) {
                if (publisherTc!!.pubCustomPurposes!!.contains(i)) writer.setBit(bitIdx++)
                else writer.clearBit(bitIdx++)
            }
        }
        //Write custom LI purposes
        if (publisherTc?.pubCustomPurposesLI != null) {
            for (i in 1..(publisherTc?.numOfCustomPurposes ?: 0)) {
                if (publisherTc!!.pubCustomPurposesLI!!.contains(i)) writer.setBit(bitIdx++)
                else writer.clearBit(bitIdx++)
            }
        }
        // The filled writer is wrapped as the publisher segment that build() returns.
        return PublisherTcDecoder(writer)
    }

    fun setIsServiceSpecific(serviceSpecific: Boolean) = this.apply {
        this.isServiceSpecific = serviceSpecific
    }

    fun setPurposeOneTreatment(purposeOneTreatment: Boolean) = this.apply {
        this.purposeOneTreatment = purposeOneTreatment
    }

    fun setPubRestrictions(restrictions: Set<PublisherRestrictionEntry>) = this.apply {
        this.pubRestrictions = restrictions
    }

    fun setPublisherCountryCode(publisherCountryCode: String?) = this.apply {
        this.publisherCountryCode = publisherCountryCode
    }

    /**
     * Writes fixed-position fields up to bit 229, then variable-length sections whose start
     * depends on what came before, so bitIdx carries the running position. Every value read with
     * !! was checked in build() first; calling this without those checks can throw
     * NullPointerException.
     */
    private fun buildCoreSegment(): TcStringDecoder {
        //Compute vendor ranges
        val vendorRanges = VendorRanges.toRanges(vendorsBitField!!)
        val vendorLegIntRanges = VendorRanges.toRanges(vendorLegIntsBitField!!)
        //Compute maxIds
        val maxVendorIDLen = TcStringEncoder.computeMaxVendorId(vendorsBitField!!, vendorRanges)
        val maxVendorLegIDLen = TcStringEncoder.computeMaxVendorId(vendorLegIntsBitField!!, vendorLegIntRanges)
        // The length of the restriction section comes from the encoder instead of being counted
        // here, and it is added to the buffer size below.
        val pubRestrictionsLen = TcStringEncoder.publisherRestrictionsLength(pubRestrictions)

        //Write TCString
        val totalLength = 230 + maxVendorIDLen + 16 + 1 + maxVendorLegIDLen + pubRestrictionsLen
        val data = ByteArray(totalLength / 8 + if (totalLength % 8 != 0) 1 else 0)
        var writer: BitWriter = BitWriter(data)
        writer.write(0, 6, version)
        writer.write(6, 36, consentRecordCreated)
        writer.write(42, 36, consentRecordLastUpdated)
        writer.write(78, 12, cmpId!!)
        writer.write(90, 12, cmpVersion!!)
        writer.write(102, 6, consentScreenId!!)
        writer.write(108, 12, consentLanguage)
        writer.write(120, 12, vendorListVersion!!)
        writer.write(132, 6, tcfPolicyVersion!!)
        if (isServiceSpecific!!) writer.setBit(138) else writer.clearBit(138)
        if (useNonStandardStacks!!) writer.setBit(139) else writer.clearBit(139)
        (0 until 12).forEach {
            // Special feature n goes to bit 139 + n, so feature 1 is bit 140 and feature 12 is bit
            // 151.
            if (specialFeaturesOptIn!!.contains(it + 1)) writer.setBit(140 + it)
            else writer.clearBit(140 + it)
        }
        (0 until 24).forEach {
            // Purpose n goes to bit 151 + n, covering bits 152 to 175.
            if (purposesConsent!!.contains(it + 1)) writer.setBit(152 + it)
            else writer.clearBit(152 + it)
        }
        (0 until 24).forEach {
            // Purpose n goes to bit 175 + n, covering bits 176 to 199.
            if (purposesLITransparency!!.contains(it + 1)) writer.setBit(176 + it)
            else writer.clearBit(176 + it)
        }
        if (purposeOneTreatment!!) writer.setBit(200) else writer.clearBit(200)
        writer.write(201, 12, publisherCountryCode)
        // The largest vendor id, or 0 for an empty set, fills bits 213 to 228.
        writer.write(213, 16, vendorsBitField?.maxOrNull() ?: 0)
        //Write vendor bits
        var bitIdx: Int
        // Bit 229 records which vendor encoding follows. Both encoders return the bit just past
        // what they wrote, and the LI section starts from there.
        if (VendorRanges.isMaxMismatch(vendorsBitField!!, maxVendorIDLen) == 1) {
            writer.setBit(229)
            bitIdx = TcStringEncoder.encodeRanges(writer, 230, vendorRanges)
        } else {
            writer.clearBit(229)
            bitIdx = TcStringEncoder.encodeVendorBits(writer, 230, vendorsBitField!!)
        }
        //Write vendor leg ints bits
        writer.write(bitIdx, 16, vendorLegIntsBitField?.maxOrNull() ?: 0)
        // Skips past the 16-bit max id so the encoding flag lands right after it.
        bitIdx += 16
        if (VendorRanges.isMaxMismatch(vendorLegIntsBitField!!, maxVendorLegIDLen) == 1) {
            // The post-increment writes the flag at the current bit and moves past it before the
            // LI vendor data starts.
            writer.setBit(bitIdx++)
            bitIdx = TcStringEncoder.encodeRanges(writer, bitIdx, vendorLegIntRanges)
        } else {
            writer.clearBit(bitIdx++)
            bitIdx = TcStringEncoder.encodeVendorBits(writer, bitIdx, vendorLegIntsBitField!!)
        }
        // Writes a 12-bit count of restriction entries, or 0 when the set is null.
        writer.write(bitIdx, 12, pubRestrictions?.size ?: 0)
        bitIdx += 12
        //Write pub restrictions
        val restrictions = pubRestrictions
        if (restrictions != null) {
            for (restriction in restrictions) {
                // Each entry takes a 6-bit purpose id and a 2-bit type, with 0 written wherever a
                // value is null. Its vendors are then sorted and encoded as ranges.
                writer.write(bitIdx, 6, restriction?.purposeId ?: 0)
                writer.write(bitIdx + 6, 2, restriction?.restrictionType ?: 0)
                bitIdx += 8
                bitIdx = TcStringEncoder.encodeRanges(
                    writer,
                    bitIdx,
                    VendorRanges.toRanges(restriction?.vendors?.sorted()?.toSet() ?: setOf())
                )
            }
        }
        // Wraps the filled writer as the core segment of the result.
        return TcStringDecoder(writer)
    }

    fun setPublisherTc(publisherTC: PublisherTcEntry) = this.apply {
        this.publisherTc = publisherTC
    }

    fun build(): TcStringParts {
        // The checks run in this order and stop at the first missing value, so each call reports
        // only one missing field.
        if (!this::consentRecordCreated.isInitialized) throw BuilderException("ConsentRecordCreated is not initialized!")
        if (!this::consentRecordLastUpdated.isInitialized) throw BuilderException("ConsentRecordLastUpdated is not initialized!")
        if (!this::consentLanguage.isInitialized) throw BuilderException("ConsentLanguage is not initialized!")
        if (cmpId == null) throw BuilderException("cmpID is not initialized!")
        if (cmpVersion == null) throw BuilderException("cmpVersion is not initialized!")
        if (consentScreenId == null) throw BuilderException("consentScreenID is not initialized!")
        if (vendorListVersion == null) throw BuilderException("vendorListVersion is not initialized!")
        if (tcfPolicyVersion == null) throw BuilderException("tcfPolicyVersion is not initialized!")
        if (useNonStandardStacks == null) throw BuilderException("useNonStandardStacks is not initialized!")
        if (specialFeaturesOptIn == null) throw BuilderException("specialFeaturesOptIn is not initialized!")
        if (purposesConsent == null) throw BuilderException("purposesConsent is not initialized!")
        if (purposesLITransparency == null) throw BuilderException("purposesLITransparency is not initialized!")
        if (isServiceSpecific == null) throw BuilderException("isServiceSpecific is not initialized!")
        if (purposeOneTreatment == null) throw BuilderException("purposeOneTreatment is not initialized!")
        // A null country code fails here, even though the setter accepts null.
        if (publisherCountryCode == null) throw BuilderException("publisherCountryCode is not initialized!")
        if (vendorsBitField == null) throw BuilderException("vendorsBitField is not initialized!")
        if (vendorLegIntsBitField == null) throw BuilderException("vendorLegIntsBitField is not initialized!")
        if (pubRestrictions == null) throw BuilderException("pubRestrictions is not initialized!")

        // The core segment is always built first; the other three segments depend on whether their
        // fields were set.
        val coreSegment = buildCoreSegment()
        val allowedVendorSegment = if (allowedVendors != null) buildVendorSegment(false) else null
        val disclosedVendorSegment = if (disclosedVendors != null) buildVendorSegment(true) else null
        val publisherTcSegment = if (publisherTc != null) buildPublisherTc() else null

        return TcStringParts(
            coreSegment,
            allowedVendorSegment,
            disclosedVendorSegment,
            publisherTcSegment
        )
    }

}
