/*
 * Holds watchdog state shared across threads: a volatile heartbeat time and an atomic reported
 * flag callers can compare-and-set.
 */
package io.sentry.android.core

import java.util.concurrent.atomic.AtomicBoolean

/** UI-thread watchdog state: lastHeartbeatMillis is the last heartbeat time, reported whether a hang was reported since. */
class ANRWatchDog {
    @Volatile @JvmField var lastHeartbeatMillis = 0L
    @JvmField val reported = AtomicBoolean()
}
