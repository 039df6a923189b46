/*
 * Contract for segments: raw bytes for encoding plus the vendor ids they hold.
 */
package com.selmemex.mobilesdk.consentbuilder.segment

interface Segment {
    fun toBytes(): ByteArray

    fun vendorIds(): Set<Int>
}
