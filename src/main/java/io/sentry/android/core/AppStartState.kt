package io.sentry.android.core

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/** The app start: its time `a` (epoch ms, 0 = unset) and whether it is known `b`. */
class AppStartState {
    @JvmField val a = AtomicLong()
    @JvmField val b = AtomicBoolean()
}
