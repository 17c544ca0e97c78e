package io.sentry.android.core

import java.util.concurrent.atomic.AtomicBoolean

/** UI-thread watchdog state: C is the last heartbeat time, D whether a hang was reported since; G is the hang timeout. */
class ANRWatchDog {
    @Volatile @JvmField var C = 0L
    @JvmField val D = AtomicBoolean()

    companion object {
        const val G = 5000L
    }
}
