package com.selmemex.mobilesdk.consent

/**
 * Builds the Additional Consent (AC) string: the specification version, "~" and the dot-separated
 * ids of the consented Google Ad Tech Providers.
 */
internal class AcStringGenerator {
    fun generate(vendorIds: Set<Int>): String = "1~" + vendorIds.sorted().joinToString(".")
}
