package com.selmemex.mobilesdk.tcstring.core

import com.selmemex.mobilesdk.util.Instant

/**
 * Reads a TCString and exposes its typed properties.
 */
interface TcStringReader {

    /**
     * Bytes of the bit buffer that every property is read from.
     */
    fun toBytes(): ByteArray

    /**
     * A datetime object that encodes the time when the TC String was first created.
     */
    val created: Instant
    
    /**
     * A datetime object that encodes the time when the TC String was most recently updated.
     */
    val lastUpdated: Instant

    /**
     * A integer that uniquely identifies the CMP that last updated the TC String.
     */
    val cmpId: Int

    /**
     * A 12-bit value in the decoder, so it ranges from 0 to 4095.
     */
    val cmpVersion: Int

    /**
     * A 6-bit screen number, from 0 to 63.
     */
    val consentScreen: Int

    /**
     * A two-letter, lower case ISO 639-1 language code that encodes the language that was used by
     * the CMP to communicate with the user.
     */
    val consentLanguage: String

    /**
     * A integer that encodes the version of the vendor list used in the CMP when this TC String
     * was last updated.
     */
    val vendorListVersion: Int

    /**
     * A integer that encodes the version of the TCF that the TC String was written in.
     */
    val policyVersion: Int

    /**
     * The decoder reads this single flag from bit 138.
     */
    fun isServiceSpecific(): Boolean

    /**
     * The decoder reads this single flag from bit 139.
     */
    fun usesNonStandardStacks(): Boolean

    /**
     * Special feature ids are numbered from 1. The decoder reads up to 12 of them from bits 140 to
     * 151.
     */
    val specialFeatureOptIns: Set<Int>

    /**
     * A bitfield array that encodes whether the user provided consent for the purposes enumerated
     * in the Purposes section of the Global Vendor List.
     */
    val purposesConsent: Set<Int>

    /**
     * A bitfield array that matches the purposeConsents field above, but for Vendor Legitimate
     * Interest basis.
     */
    val purposesLegInt: Set<Int>

    /**
     * The decoder reads this flag from bit 200, right after the purpose legitimate-interest bits.
     */
    val isOutOfBand: Boolean

    /**
     * A set that encodes user consent for Vendors on the Global Vendor List.
     */
    val vendorConsents: Set<Int>

    /**
     * A set that encodes each Vendors’ legitimate interest on the Global Vendor List.
     */
    val vendorLegInts: Set<Int>

    /**
     * A bitfield array that allows a publisher to overrule, restrict or establish TC Strings on
     * purposeConsent and purposeLegitimateInterests.
     */
    val publisherRestrictions: Set<PublisherRestrictionEntry>

    /**
     * A two-letter, upper case ISO 3166-1 alpha-2 country code that encodes the country under
     * which the TC String user’s GDPR applicability signal was computed.
     */
    val publisherCountryCode: String
 }
