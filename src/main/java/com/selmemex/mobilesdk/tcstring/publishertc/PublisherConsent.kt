/*
 * Pairs a consent flag with a legitimate interest consent flag.
 */
package com.selmemex.mobilesdk.tcstring.publishertc

data class PublisherConsent(
    val givenConsent: Boolean,
    val givenLegIntConsent: Boolean
)
