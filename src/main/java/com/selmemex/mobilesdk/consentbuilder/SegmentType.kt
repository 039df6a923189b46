/*
 * Each constant's ordinal is written into a segment's 3-bit type field, so the order of the
 * constants matters.
 */
package com.selmemex.mobilesdk.consentbuilder

internal enum class SegmentType {
    DEFAULT,
    DISCLOSED_VENDORS,
    ALLOWED_VENDORS,
    PUBLISHER_TC,
    ;
}
