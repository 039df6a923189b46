package com.selmemex.mobilesdk.consent

/**
 * The purposes an Ad Tech Provider needs consent for to be listed in the AC string.
 */
internal object ConsentIds {
    fun getRequiredIds(): Set<Int> = setOf(1)
}
