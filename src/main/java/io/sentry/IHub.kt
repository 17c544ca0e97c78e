/*
 * flush is the only operation, so a lambda can implement IHub.
 */
package io.sentry

/** The hub: flush() sends what was queued before the call, waiting at most timeoutMillis. */
fun interface IHub {
    fun flush(timeoutMillis: Long)
}
