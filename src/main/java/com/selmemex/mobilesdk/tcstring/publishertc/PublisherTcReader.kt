package com.selmemex.mobilesdk.tcstring.publishertc

/**
 * Reads the publisher purposes segment of a TCString.
 */
interface PublisherTcReader {

    /**
     * Bytes of the segment's bit buffer from which the purpose sets are read.
     */
    fun toBytes(): ByteArray
    
    /**
     * A bitfield array that encodes whether the user provided consent for each of the purposes
     * declared in the Global Vendor List.
     */
    val pubPurposes: Set<Int>

    /**
     * A bitfield array that encodes whether the user provided consent for each of the purposes
     * declared in the Global Vendor List on which Publisher has disclosed as having a Legitimate Interest.
     */
    val pubPurposesLI: Set<Int>

    /**
     * A bitfield array that encodes whether the user provided consent for each of the purposes
     * declared in a Publisher’s custom list.
     */
    val pubCustomPurposes: Set<Int>

    /**
     * A bitfield array that encodes whether the user provided consent for each of the purposes
     * declared in a Publisher’s custom list on which Publisher has disclosed as having a Legitimate Interest.
     */
    val pubCustomPurposesLI: Set<Int>
 }
