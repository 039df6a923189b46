/*
 * Contract for bit entries: write returns the next offset, and size gives the entry's bit count.
 */
package com.selmemex.mobilesdk.consentbuilder.entry

import com.selmemex.mobilesdk.consentbuilder.BitWriter

interface IdEntry {
    fun write(bits: BitWriter?, offset: Int): Int

    fun size(): Int
}
