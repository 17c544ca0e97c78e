/*
 * Encodes values into one byte stream: a type tag byte, then a little-endian payload. Strings,
 * byte arrays, lists and maps carry a compact size prefix, and nested values are written
 * recursively. Decoding reads the same tags back in the same order.
 */
package messaging

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Turns messages into bytes and back; null stays null both ways. */
interface Codec {
    fun encodeMessage(message: Any?): ByteBuffer?

    fun decodeMessage(message: ByteBuffer?): Any?
}

/**
 * The standard message codec's wire format (little-endian; null, booleans, integers, doubles,
 * strings, byte arrays, lists and maps). Integers are read back as Long.
 */
open class StandardCodec : Codec {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val out = ByteArrayOutputStream()
        write(out, message)
        val bytes = out.toByteArray()
        // The bytes are copied into a direct buffer and flipped, so position is 0 and limit is the
        // byte count.
        return ByteBuffer.allocateDirect(bytes.size).put(bytes).also { it.flip() }
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        // Sets the order on the caller's buffer itself, and reading advances its position.
        message.order(ByteOrder.LITTLE_ENDIAN)
        return read(message)
    }

    private fun write(out: ByteArrayOutputStream, value: Any?) {
        when (value) {
            null -> out.write(0)
            true -> out.write(1)
            false -> out.write(2)
            is Int, is Short, is Byte -> { out.write(3); bytes(out, 4, (value as Number).toLong()) }
            is Long -> { out.write(4); bytes(out, 8, value) }
            is Double, is Float -> {
                out.write(6)
                // Pads with zeros so the double starts at a multiple of 8 from the message start.
                // A lone double has its tag at offset 0, then 7 zero bytes, then its value at 8.
                while (out.size() % 8 != 0) out.write(0)
                bytes(out, 8, java.lang.Double.doubleToLongBits((value as Number).toDouble()))
            }
            is String -> { out.write(7); blob(out, value.toByteArray(Charsets.UTF_8)) }
            is ByteArray -> { out.write(8); blob(out, value) }
            is List<*> -> { out.write(12); size(out, value.size); value.forEach { write(out, it) } }
            is Map<*, *> -> {
                out.write(13)
                size(out, value.size)
                // Each key is written just before its value. Decoding builds a HashMap, so entry
                // order is not kept.
                value.forEach { (k, v) -> write(out, k); write(out, v) }
            }
            else -> throw IllegalArgumentException("Unsupported value: $value")
        }
    }

    private fun bytes(out: ByteArrayOutputStream, count: Int, value: Long) {
        // Writes the lowest count bytes, least significant first: count 2 with 300 (0x012C) writes
        // 0x2C, then 0x01.
        for (n in 0 until count) out.write((value shr (8 * n)).toInt() and 0xff)
    }

    private fun size(out: ByteArrayOutputStream, size: Int) {
        when {
            // Sizes below 254 take one byte, while 254 and 255 mark a 2- or 4-byte size. For
            // example, 300 is written as 254, 0x2C, 0x01.
            size < 254 -> out.write(size)
            size <= 0xffff -> { out.write(254); bytes(out, 2, size.toLong()) }
            else -> { out.write(255); bytes(out, 4, size.toLong()) }
        }
    }

    private fun blob(out: ByteArrayOutputStream, data: ByteArray) {
        size(out, data.size)
        out.write(data)
    }

    private fun readSize(buffer: ByteBuffer): Int = when (val b = buffer.get().toInt() and 0xff) {
        254 -> buffer.short.toInt() and 0xffff
        255 -> buffer.int
        else -> b
    }

    private fun read(buffer: ByteBuffer): Any? = when (val type = buffer.get().toInt()) {
        0 -> null
        1 -> true
        2 -> false
        3 -> buffer.int.toLong()
        4 -> buffer.long
        6 -> {
            // Skips the writer's padding by buffer position, so the message must start at position
            // 0, as encodeMessage's buffer does.
            while (buffer.position() % 8 != 0) buffer.get()
            buffer.double
        }
        7, 8 -> {
            val data = ByteArray(readSize(buffer))
            buffer.get(data)
            if (type == 7) String(data, Charsets.UTF_8) else data
        }
        12 -> MutableList(readSize(buffer)) { read(buffer) }
        13 -> {
            val map = HashMap<Any?, Any?>()
            // The key argument is evaluated before the value, matching the order write emits. A
            // repeated key keeps its last value.
            repeat(readSize(buffer)) { map[read(buffer)] = read(buffer) }
            map
        }
        else -> throw IllegalArgumentException("Message corrupted, type $type")
    }
}
