package io.sentry

/** The hub: k flushes what was queued before the call, waiting at most timeoutMillis. */
fun interface IHub {
    fun k(timeoutMillis: Long)
}
