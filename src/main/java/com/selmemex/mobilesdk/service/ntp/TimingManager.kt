/*
 * Estimates network time minus device time with one SNTP exchange over UDP and keeps the result in
 * a volatile offset. The offset stays 0 until synchronize succeeds. A call that throws leaves the
 * old value, since the offset is assigned last.
 */
package com.selmemex.mobilesdk.service.ntp

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/**
 * SNTP client: keeps the difference between the network time and the device clock.
 */
class TimingManager private constructor() {

    /** Network time minus device time, in milliseconds; 0 until synchronized. */
    @Volatile
    var offset = 0L
        private set

    @Throws(IOException::class)
    fun synchronize() {
        DatagramSocket().use { socket ->
            socket.soTimeout = TIMEOUT
            val buffer = ByteArray(48)
            buffer[0] = 0x1B // version 3, client mode
            val requested = System.currentTimeMillis()
            socket.send(DatagramPacket(buffer, buffer.size, InetAddress.getByName(HOST), PORT))
            socket.receive(DatagramPacket(buffer, buffer.size))
            val received = System.currentTimeMillis()
            // Adds half the round trip to the server's transmit time to estimate network time at
            // receipt. For example, a server time of 1000, sent at 400 and received at 600, gives
            // 1100 - 600 = 500.
            offset = readTimestamp(buffer, 40) + (received - requested) / 2 - received
        }
    }

    private fun readTimestamp(buffer: ByteArray, index: Int): Long {
        var seconds = 0L
        var fraction = 0L
        for (i in 0..3) {
            seconds = (seconds shl 8) or (buffer[index + i].toLong() and 0xFF)
            fraction = (fraction shl 8) or (buffer[index + 4 + i].toLong() and 0xFF)
        }
        // Moves from the NTP epoch of 1900 to Unix time and scales the 32-bit fraction to
        // milliseconds, so a fraction of 0x80000000 adds 500.
        return (seconds - SECONDS_1900_TO_1970) * 1000 + fraction * 1000 / 0x100000000L
    }

    companion object {
        private const val HOST = "time.cmp.example"
        private const val PORT = 123
        private const val TIMEOUT = 5000
        private const val SECONDS_1900_TO_1970 = 2208988800L

        private val instance = TimingManager()

        fun getInstance() = instance
    }
}
