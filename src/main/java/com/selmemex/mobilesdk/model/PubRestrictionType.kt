/*
 * Publisher restriction kinds, each carrying its numeric code from 0 to 3.
 */
package com.selmemex.mobilesdk.model

enum class PubRestrictionType(val value: Int) {
    NOT_ALLOWED(0),
    REQUIRE_CONSENT(1),
    REQUIRE_LEGITIMATE_INTEREST(2),
    UNDEFINED(3)
}
