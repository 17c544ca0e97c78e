package io.sentry.hints

/** A submission hint. */
fun interface Flushable {
    /** Waits a bounded time for the submission; true if it finished in time. */
    fun waitFlush(): Boolean
}
