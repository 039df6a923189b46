/*
 * Splits a TC string on dots into at most four Base64 segments and sorts them into TcStringParts.
 * The first part must be the core segment; later parts fill the vendor or publisher slots by type,
 * and a repeated type overwrites the earlier one. parseSegment reads the 3-bit type, then
 * isLengthValid decodes the segment to recompute its padded size and rejects any mismatch before a
 * fresh decoder is returned.
 */
package com.selmemex.mobilesdk.consentbuilder

import android.util.Base64
import com.selmemex.mobilesdk.consentbuilder.segment.BitfieldSegment
import com.selmemex.mobilesdk.tcstring.core.TcStringDecoder
import com.selmemex.mobilesdk.tcstring.publishertc.PublisherTcDecoder
import com.selmemex.mobilesdk.util.TcStringEncoder
import com.selmemex.mobilesdk.util.VendorRanges

internal class ConsentStringParser {

    /**
     * Parses TC String, splits into distinct segments
     */
    internal fun parse(tcString: String): TcStringParts {
        if (tcString.isNullOrEmpty()) {
            throw IllegalArgumentException("Null or empty consent string passed as an argument")
        }
        val parts = tcString.split(".")
        // Core, allowed vendors, disclosed vendors and publisher segments give at most four parts;
        // an empty part fails later in parseSegment.
        if (parts.size > 4) { // includes publisher segment
            throw IllegalArgumentException("Consent string is not valid!")
        }

        var baseSegment: TcStringDecoder? = null
        var vendorSegment: BitfieldSegment? = null
        var disclosedVendorsSegment: BitfieldSegment? = null
        var publisherSegment: PublisherTcDecoder? = null

        parts.forEachIndexed { index, segment ->
            val parsedSegment = parseSegment(segment)

            when (index) {
                // A first part that is not a core segment fails this cast with ClassCastException.
                0 -> baseSegment = parsedSegment as TcStringDecoder
                else ->
                    if (parsedSegment is BitfieldSegment) {
                        // Any bitfield segment not typed as disclosed vendors is kept as the
                        // allowed vendors segment; a core segment after index 0 is ignored.
                        when (parsedSegment.segmentType()) {
                            SegmentType.DISCLOSED_VENDORS.ordinal -> disclosedVendorsSegment =
                                parsedSegment
                            else -> vendorSegment = parsedSegment
                        }
                    } else if (parsedSegment is PublisherTcDecoder) {
                        publisherSegment = parsedSegment
                    }
            }
        }

        // Non-null here: split yields at least one part, and index 0 either assigns the core
        // segment or throws.
        return TcStringParts(
            baseSegment!!,
            vendorSegment,
            disclosedVendorsSegment,
            publisherSegment
        )
    }

    private fun parseSegment(segment: String): Any {
        val bytes = decodeBase64(segment)
        if (bytes.isEmpty()) {
            throw IllegalArgumentException(
                "Consent string decoding error. Null or empty consent bytes passed as an argument."
            )
        }

        val bitProvider = BitWriter(bytes)
        val segmentType = readSegmentType(bitProvider = bitProvider)
        // The size check runs before the returned decoder is built, so a segment whose length
        // disagrees with its content is rejected first.
        if (!isLengthValid(segmentType, bitProvider)) {
            throw IllegalArgumentException("Consent string is not valid!")
        }

        return when (segmentType) {
            0 -> {
                // Type and version overlap: a core segment must read 0 from its first 3 bits and 2
                // from its first 6.
                if (readVersion(bitProvider) != 2) {
                    throw IllegalArgumentException("Consent string version not valid!")
                }
                TcStringDecoder(bitProvider)
            }
            1, 2 -> {
                BitfieldSegment(bitProvider)
            }
            else -> {
                // Every type other than 0, 1 and 2 is treated as a publisher segment.
                PublisherTcDecoder(bitProvider)
            }
        }
    }

    private fun isLengthValid(segmentType: Int, bitProvider: BitWriter): Boolean {
        // Truncated data throws while decoding; -1 then never matches a length, so the segment
        // counts as invalid.
        val expectedSize: Int = try {
            when (segmentType) {
                0 -> coreSegmentLength(bitProvider)
                1, 2 -> vendorSegmentLength(bitProvider)
                else -> publisherSegmentLength(bitProvider)
            }
        } catch (e: IndexOutOfBoundsException) {
            -1
        }

        return bitProvider.source.length == expectedSize
    }

    private fun coreSegmentLength(bitProvider: BitWriter): Int {
        val core = TcStringDecoder(bitProvider)
        val consentedVendors = core.vendorConsents
        val consentedVendorsRanges = VendorRanges.toRanges(consentedVendors)
        val legitimateInterestVendors = core.vendorLegInts
        val legitimateInterestVendorsRanges = VendorRanges.toRanges(legitimateInterestVendors)

        // Fixed 230 bits plus a 16-bit field and one bit, then the sizes needed for consented
        // vendors, legitimate-interest vendors and publisher restrictions.
        val length = 230 +
            Short.SIZE_BITS +
            1 +
            TcStringEncoder.computeMaxVendorId(consentedVendors, consentedVendorsRanges) +
            TcStringEncoder.computeMaxVendorId(legitimateInterestVendors, legitimateInterestVendorsRanges) +
            TcStringEncoder.publisherRestrictionsLength(core.publisherRestrictions)

        // Pads up to whole bytes: a 245-bit total gets 3 more bits, giving 248.
        return length + (if (length % 8 != 0) 8 - length % 8 else 0)
    }

    private fun vendorSegmentLength(bitProvider: BitWriter): Int {
        val vendorSegment = BitfieldSegment(bitProvider)
        val vendors = vendorSegment.vendorIds()
        val ranges = VendorRanges.toRanges(vendors)

        // The 3+16+1 = 20 header bits match the offset where BitfieldSegment starts reading vendor
        // data.
        val length = 3 +
            Short.SIZE_BITS +
            1 +
            TcStringEncoder.computeMaxVendorId(vendors, ranges)

        return length + (if (length % 8 != 0) 8 - length % 8 else 0)
    }

    private fun publisherSegmentLength(bitProvider: BitWriter): Int {
        val numCustomPurposes = PublisherTcDecoder(bitProvider).getNumCustomPurposes()
        // Example: 3 custom purposes add 6 bits, making 3+24+24+6+6 = 63, padded to 64.
        val bitVectorLength = numCustomPurposes * 2 // *2 because there are two bit vectors

        val length = 3 +
            24 + // 24 purposes
            24 + // 24 purposes
            6 + // Custom purposes number
            bitVectorLength

        return length + (if (length % 8 != 0) 8 - length % 8 else 0)
    }

    private fun decodeBase64(base64: String): ByteArray {
        return Base64.decode(base64, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
    }

    private fun readSegmentType(bitProvider: BitWriter) = bitProvider.getInt(0, 3)

    private fun readVersion(bitProvider: BitWriter) = bitProvider.getInt(0, 6)
}
