package io.sentry.transport

/** The wall clock. */
class CurrentDateProvider {
    fun e() = System.currentTimeMillis()
}
