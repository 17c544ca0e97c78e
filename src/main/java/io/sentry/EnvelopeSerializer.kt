/*
 * Each JSON line is built in a StringWriter through ObjectWriter with no logger, then encoded with
 * Kotlin's default UTF-8 and written out. An item header gives length as the payload's byte count,
 * so a 5-byte payload gets "length":5. The stream is flushed but not closed.
 */
package io.sentry

import java.io.OutputStream
import java.io.StringWriter

/** Writes the envelope format: a header line, then per item a header line, the payload and a newline. */
class EnvelopeSerializer : ISerializer {
    override fun serialize(envelope: SentryEnvelope, out: OutputStream) {
        fun line(map: Map<String, Any>) = out.write((StringWriter().also { ObjectWriter(it).value(null, map) }.toString() + "\n").toByteArray())
        // With no eventId the header line is {}.
        line(envelope.eventId?.let { mapOf("event_id" to it) } ?: emptyMap())
        for (item in envelope.items) {
            line(mapOf("type" to item.type, "length" to item.payload.size))
            out.write(item.payload)
            out.write('\n'.code)
        }
        out.flush()
    }
}
