/*
 * Writes one value as a cleared flag bit followed by a 16-bit field, returning the next offset.
 * size() is 17 bits.
 */
package com.selmemex.mobilesdk.consentbuilder.entry

import com.selmemex.mobilesdk.consentbuilder.BitWriter

internal class SingleEntry(private val value: Int) : IdEntry {

    override fun write(bits: BitWriter?, offset: Int): Int {
        var o = offset

        bits!!.clearBit(o++)
        bits.write(o, Short.SIZE_BITS, value)
        o += Short.SIZE_BITS

        return o
    }

    override fun size(): Int = 1 + Short.SIZE_BITS
}
