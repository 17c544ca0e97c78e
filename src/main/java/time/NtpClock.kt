/*
 * Estimates the local clock's offset from an NTP server with one UDP request and its reply.
 * loadOffset stamps the request with the local send time through write and validates the reply. It
 * then combines both local times with the server's two times, which read decodes. host, port and
 * timeoutMs are read on every call.
 */
package time

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/** The offset of the local clock from an NTP server, loaded with one SNTP request. */
object NtpClock {
    /**
     * Added to Unix-epoch milliseconds to count from the NTP timestamp base, and subtracted again
     * in read.
     */
    private const val EPOCH_MS = 2208988800000L

    @JvmField val initLock = Any()
    @JvmField val valueLock = Any()
    @JvmField var initialized = false
    @JvmField var offsetMs = 0L
    /**
     * Resolved anew on each loadOffset call, so changes to host, port or timeoutMs apply to the
     * next request.
     */
    @JvmField var host = "pool.ntp.org"
    @JvmField var port = 123
    @JvmField var timeoutMs = 5000

    /** Asks the server once (RFC 4330) and returns its clock minus ours, in milliseconds. */
    @JvmStatic
    @Throws(IOException::class)
    fun loadOffset(): Long = DatagramSocket().use { socket ->
        socket.soTimeout = timeoutMs
        val request = ByteArray(48)
        request[0] = 0x1B
        val t1 = System.currentTimeMillis()
        // The server echoes this stamp at reply offset 24, and the check below compares it byte
        // for byte to reject replies that do not answer this request.
        write(request, 40, t1)
        socket.send(DatagramPacket(request, 48, InetAddress.getByName(host), port))
        val reply = DatagramPacket(ByteArray(48), 48)
        socket.receive(reply)
        // The result is ((receive − t1) + (transmit − t4)) / 2, with the server times at offsets
        // 32 and 40. For example, t1 1000, receive 1600, transmit 1610 and t4 1020 give (600 +
        // 590) / 2 = 595.
        val t4 = System.currentTimeMillis()
        val b = reply.data
        if (reply.length < 48 || b[0].toInt() and 7 != 4 || b[1].toInt() and 0xFF !in 1..15 ||
            !b.copyOfRange(24, 32).contentEquals(request.copyOfRange(40, 48))) {
            throw IOException("Invalid NTP reply")
        }
        (read(b, 32) - t1 + read(b, 40) - t4) / 2
    }

    private fun write(b: ByteArray, at: Int, ms: Long) {
        val seconds = (ms + EPOCH_MS) / 1000
        // The leftover milliseconds as a 32-bit binary fraction: 500 ms becomes 0x80000000. read
        // reverses this with truncation.
        val fraction = (ms + EPOCH_MS) % 1000 * 0x100000000L / 1000
        for (n in 0 until 4) {
            b[at + n] = (seconds shr 24 - 8 * n).toByte()
            b[at + 4 + n] = (fraction shr 24 - 8 * n).toByte()
        }
    }

    private fun read(b: ByteArray, at: Int): Long {
        var seconds = 0L
        var fraction = 0L
        for (n in 0 until 4) {
            seconds = seconds shl 8 or (b[at + n].toLong() and 0xFF)
            fraction = fraction shl 8 or (b[at + 4 + n].toLong() and 0xFF)
        }
        return seconds * 1000 + fraction * 1000 / 0x100000000L - EPOCH_MS
    }
}
