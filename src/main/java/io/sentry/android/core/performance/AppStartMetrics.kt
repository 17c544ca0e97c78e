package io.sentry.android.core.performance

/** App-start metrics, one per process: c spans the app start, d the SDK init. */
class AppStartMetrics {
    @JvmField val c = TimeSpan()
    @JvmField val d = TimeSpan()

    companion object {
        private val instance = AppStartMetrics()

        @JvmStatic
        fun c() = instance
    }
}
