/*
 * Keeps the app start time and its known flag in atomics so several threads can read and set them.
 */
package io.sentry.android.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/** The app start: its time `startMillis` (epoch ms, 0 = unset) and whether it is `known`. */
class AppStartState {
    @JvmField val startMillis = AtomicLong()
    @JvmField val known = AtomicBoolean()
}
