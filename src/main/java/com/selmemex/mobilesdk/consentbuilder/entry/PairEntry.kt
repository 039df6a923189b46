/*
 * Writes a pair as a set flag bit followed by first and second as two 16-bit fields, returning the
 * offset after them. size() is 33 bits, and a null writer throws.
 */
package com.selmemex.mobilesdk.consentbuilder.entry

import com.selmemex.mobilesdk.consentbuilder.BitWriter

internal class PairEntry(private val first: Int, private val second: Int) : IdEntry {

    override fun write(bits: BitWriter?, offset: Int): Int {
        var o = offset

        bits!!.setBit(o++)
        bits.write(o, Short.SIZE_BITS, first)
        o += Short.SIZE_BITS
        bits.write(o, Short.SIZE_BITS, second)
        o += Short.SIZE_BITS

        return o
    }

    override fun size(): Int = 1 + 2 * Short.SIZE_BITS
}
