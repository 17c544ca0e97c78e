package io.sentry

/** The hub: k flushes what was queued before the call, waiting at most timeoutMillis. */
fun interface K_2 {
    fun k(timeoutMillis: Long)
}
