/*
 * Reads System.currentTimeMillis on every call, so values follow wall-clock changes.
 */
package io.sentry.transport

/** The wall clock. */
class CurrentDateProvider {
    fun currentTimeMillis() = System.currentTimeMillis()
}
