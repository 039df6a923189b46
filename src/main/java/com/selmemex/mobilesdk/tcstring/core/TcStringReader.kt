package com.selmemex.mobilesdk.tcstring.core

import com.selmemex.mobilesdk.util.Instant

/**
 * Reads a TCString and exposes its typed properties.
 */
interface TcStringReader {

    fun toBytes(): ByteArray

    /**
     * A datetime object that encodes the time when the TC String was first created.
     */
    fun getCreated(): Instant
    
    /**
     * A datetime object that encodes the time when the TC String was most recently updated.
     */
    fun getLastUpdated(): Instant

    /**
     * A integer that uniquely identifies the CMP that last updated the TC String.
     */
    fun getCmpId(): Int

    fun getCmpVersion(): Int

    fun getConsentScreen(): Int

    /**
     * A two-letter, lower case ISO 639-1 language code that encodes the language that was used by
     * the CMP to communicate with the user.
     */
    fun getConsentLanguage(): String

    /**
     * A integer that encodes the version of the vendor list used in the CMP when this TC String
     * was last updated.
     */
    fun getVendorListVersion(): Int

    /**
     * A integer that encodes the version of the TCF that the TC String was written in.
     */
    fun getPolicyVersion(): Int

    fun isServiceSpecific(): Boolean

    fun usesNonStandardStacks(): Boolean

    fun getSpecialFeatureOptIns(): Set<Int>

    /**
     * A bitfield array that encodes whether the user provided consent for the purposes enumerated
     * in the Purposes section of the Global Vendor List.
     */
    fun getPurposesConsent(): Set<Int>

    /**
     * A bitfield array that matches the purposeConsents field above, but for Vendor Legitimate
     * Interest basis.
     */
    fun getPurposesLegInt(): Set<Int>

    fun isOutOfBand(): Boolean

    /**
     * A set that encodes user consent for Vendors on the Global Vendor List.
     */
    fun getVendorConsents(): Set<Int>

    /**
     * A set that encodes each Vendors’ legitimate interest on the Global Vendor List.
     */
    fun getVendorLegInts(): Set<Int>

    /**
     * A bitfield array that allows a publisher to overrule, restrict or establish TC Strings on
     * purposeConsent and purposeLegitimateInterests.
     */
    fun getPublisherRestrictions(): Set<PublisherRestrictionEntry>

    /**
     * A two-letter, upper case ISO 3166-1 alpha-2 country code that encodes the country under
     * which the TC String user’s GDPR applicability signal was computed.
     */
    fun getPublisherCountryCode(): String
 }
