/*
 * Round-trips a TC string. TcStringBuilder sets every core field, one publisher restriction and a
 * publisher TC segment. ConsentStringEncoder encodes the result, and ConsentStringParser splits it
 * back into a core segment and a publisher segment for field-by-field comparison. A second test
 * corrupts or truncates the encoding and expects the parser to refuse it. It also expects the
 * builder to refuse a set-up that has only a CMP id.
 */
package com.selmemex.mobilesdk.consentbuilder

import com.selmemex.mobilesdk.tcstring.core.PublisherRestrictionEntry
import com.selmemex.mobilesdk.tcstring.core.TcStringDecoder
import com.selmemex.mobilesdk.tcstring.publishertc.PublisherTcEntry
import com.selmemex.mobilesdk.util.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class TcStringRoundTripTest {

    /**
     * Both instants are whole multiples of 100 ms, so the exact millisecond checks hold under
     * TCF's decisecond timestamps.
     */
    private val created = Instant.ofEpochMilli(1_700_000_000_000)
    private val updated = Instant.ofEpochMilli(1_700_000_123_400)
    /**
     * The run 1 to 300 plus a lone 500 is expected to come back range-encoded.
     */
    private val vendorConsents = (1..300).toSet() + 500
    /**
     * Three scattered ids are expected to stay a plain bit field.
     */
    private val vendorLegInts = setOf(2, 5, 9)
    /**
     * Purpose 2 with restriction type 1 on vendors 3, 4, 5 and 10.
     */
    private val restriction = PublisherRestrictionEntry(2, 1, setOf(3, 4, 5, 10))
    private val publisherTc = PublisherTcEntry(setOf(1, 3), setOf(2), 3, setOf(1, 3), setOf(2))

    private fun builder() = TcStringBuilder()
        .setConsentRecordCreated(created)
        .setConsentRecordLastUpdated(updated)
        .setCmpId(300)
        .setCmpVersion(7)
        .setConsentScreenId(2)
        .setConsentLanguage("EN")
        .setVendorListVersion(150)
        .setTcfPolicyVersion(4)
        .setIsServiceSpecific(true)
        .setUseNonStandardStacks(false)
        .setSpecialFeaturesOptIn(mutableSetOf(1))
        .setPurposesConsent(mutableSetOf(1, 2, 4, 10))
        .setPurposesLITransparency(mutableSetOf(2, 7))
        .setPurposeOneTreatment(false)
        .setPublisherCountryCode("DE")
        .setVendorsBitField(vendorConsents)
        .setVendorLegIntsBitField(vendorLegInts)
        .setPubRestrictions(setOf(restriction))
        .setPublisherTc(publisherTc)

    private fun encoded() = ConsentStringEncoder().encode(builder().build())

    @Test
    fun builtStringParsesBackToEveryField() {
        val parts = ConsentStringParser().parse(encoded())
        val core = parts.coreSegment as TcStringDecoder

        assertEquals(created.toEpochMilli(), core.created.toEpochMilli())
        assertEquals(updated.toEpochMilli(), core.lastUpdated.toEpochMilli())
        assertEquals(300, core.cmpId)
        assertEquals(7, core.cmpVersion)
        assertEquals(2, core.consentScreen)
        // The language goes in as "EN" and reads back in lower case.
        assertEquals("en", core.consentLanguage)
        assertEquals(150, core.vendorListVersion)
        assertEquals(4, core.policyVersion)
        assertTrue(core.isServiceSpecific())
        assertFalse(core.usesNonStandardStacks())
        assertFalse(core.isOutOfBand)
        assertEquals("DE", core.publisherCountryCode)
        assertEquals(setOf(1), core.specialFeatureOptIns)
        assertEquals(setOf(1, 2, 4, 10), core.purposesConsent)
        assertEquals(setOf(2, 7), core.purposesLegInt)
        assertTrue(core.isVendorConsentRangeEncoded())
        assertEquals(vendorConsents, core.vendorConsents)
        assertFalse(core.isVendorLegIntRangeEncoded())
        assertEquals(vendorLegInts, core.vendorLegInts)
        assertEquals(setOf(restriction), core.publisherRestrictions)

        val publisher = parts.publisherTcSegment!!
        assertEquals(publisherTc.pubPurposes, publisher.pubPurposes)
        assertEquals(publisherTc.pubPurposesLI, publisher.pubPurposesLI)
        assertEquals(publisherTc.pubCustomPurposes, publisher.pubCustomPurposes)
        assertEquals(publisherTc.pubCustomPurposesLI, publisher.pubCustomPurposesLI)
    }

    @Test
    fun malformedOrIncompleteInputIsRefused() {
        // Keeps only the core segment, dropping the publisher segment after the dot.
        val core = encoded().substringBefore('.')
        val bytes = android.util.Base64.decode(core, android.util.Base64.URL_SAFE)
        // The version takes the top six bits of the first byte, so version 2 is 0x08, and setting
        // 0x04 makes it 3.
        bytes[0] = (bytes[0].toInt() or 0x04).toByte() // version 3
        // Re-encodes without padding or line breaks, in URL-safe form, as the parser reads it.
        val wrongVersion = android.util.Base64.encodeToString(bytes, android.util.Base64.NO_PADDING or android.util.Base64.NO_WRAP or android.util.Base64.URL_SAFE)

        assertThrows(IllegalArgumentException::class.java) { ConsentStringParser().parse(wrongVersion) }
        // Cutting 8 characters leaves the core too short to decode.
        assertThrows(IllegalArgumentException::class.java) { ConsentStringParser().parse(core.dropLast(8)) }
        assertThrows(IllegalArgumentException::class.java) { ConsentStringParser().parse("") }
        // A builder with only a CMP id is incomplete and must throw BuilderException.
        assertThrows(BuilderException::class.java) { TcStringBuilder().setCmpId(1).build() }
    }
}
