/*
 * Treats a byte array as a bit string, most significant bit of byte 0 first, so bit i sits in byte
 * i / 8 under mask 0x80 ushr (i % 8). Every field is built from single-bit reads and writes:
 * big-endian integers of a given width, instants as deciseconds, and letters as six-bit values.
 * Writes change the wrapped array in place, and toByteArray returns that same array.
 */
package com.selmemex.mobilesdk.consentbuilder

import com.selmemex.mobilesdk.util.Instant

/**
 * Reads and writes the bit fields of a TC string segment over a byte buffer (most significant bit first)
 */
class BitWriter(private val bytes: ByteArray) {

    val source: String
        get() = bytes.joinToString("") { String.format("%8s", Integer.toBinaryString(it.toInt() and 0xFF)).replace(' ', '0') }

    fun getBit(index: Int): Boolean {
        return bytes[index / 8].toInt() and (0x80 ushr (index % 8)) != 0
    }

    fun setBit(index: Int) {
        bytes[index / 8] = (bytes[index / 8].toInt() or (0x80 ushr (index % 8))).toByte()
    }

    fun clearBit(index: Int) {
        bytes[index / 8] = (bytes[index / 8].toInt() and (0x80 ushr (index % 8)).inv()).toByte()
    }

    fun getInt(offset: Int, length: Int): Int = getLong(offset, length).toInt()

    private fun getLong(offset: Int, length: Int): Long {
        var value = 0L
        for (i in 0 until length) {
            value = (value shl 1) or if (getBit(offset + i)) 1L else 0L
        }
        return value
    }

    fun write(offset: Int, length: Int, value: Int) = write(offset, length, value.toLong())

    private fun write(offset: Int, length: Int, value: Long) {
        for (i in 0 until length) {
            // Bits of value are taken from the top of the field down, so writing 5 in 4 bits
            // clears, sets, clears and sets bits offset to offset + 3. Bits of value above the
            // field length are dropped.
            if ((value shr (length - 1 - i)) and 1L == 1L) setBit(offset + i) else clearBit(offset + i)
        }
    }

    /** Writes the instant in deciseconds since the epoch */
    fun write(offset: Int, length: Int, instant: Instant) = write(offset, length, instant.toEpochMilli() / 100)

    /** Writes letters as six-bit numbers, A = 0 */
    fun write(offset: Int, length: Int, letters: String?) {
        val text = letters.orEmpty().uppercase()
        for (i in 0 until length / 6) {
            // Positions past the end of the text are written as 0, the same as 'A', so length 12
            // with "D" writes 3 and then 0.
            write(offset + i * 6, 6, if (i < text.length) text[i] - 'A' else 0)
        }
    }

    fun getSixBitString(offset: Int, length: Int): String =
        (0 until length / 6).map { 'A' + getInt(offset + it * 6, 6) }.joinToString("")

    fun getInstantFromEpoch(offset: Int, length: Int): Instant = Instant.ofEpochMilli(getLong(offset, length) * 100)

    fun toByteArray(): ByteArray = bytes
}
