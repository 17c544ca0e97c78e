package io.sentry.transport

/** The wall clock. */
class g_2 {
    fun e() = System.currentTimeMillis()
}
