package io.sentry.hints

/** A submission hint. */
fun interface f_2 {
    /** Waits a bounded time for the submission; true if it finished in time. */
    fun d(): Boolean
}
