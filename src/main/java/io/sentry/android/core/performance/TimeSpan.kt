/*
 * Records start and stop times in uptime milliseconds, null until set.
 */
package io.sentry.android.core.performance

import android.os.SystemClock

/** A span on the uptime clock; stop() stops it once. */
class TimeSpan {
    @JvmField var startMs: Long? = null
    @JvmField var stopMs: Long? = null

    fun start() {
        startMs = SystemClock.uptimeMillis()
    }

    fun stop() {
        // Ignored before start and after the first stop, so a second stop keeps the first time.
        if (startMs != null && stopMs == null) stopMs = SystemClock.uptimeMillis()
    }
}
