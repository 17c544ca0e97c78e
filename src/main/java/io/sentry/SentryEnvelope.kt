package io.sentry

/** An envelope to send: an optional event id and its items. */
class SentryEnvelope(@JvmField val eventId: String?, @JvmField val items: List<Item>) {
    /** One item: its type and payload bytes. */
    class Item(@JvmField val type: String, @JvmField val payload: ByteArray)
}
