/*
 * Shares one instance per process, holding two spans that callers start and stop.
 */
package io.sentry.android.core.performance

/** App-start metrics, one per process: appStartSpan spans the app start, sdkInitSpan the SDK init. */
class AppStartMetrics {
    @JvmField val appStartSpan = TimeSpan()
    @JvmField val sdkInitSpan = TimeSpan()

    companion object {
        // Created when the companion loads, so getInstance never returns null.
        private val instance = AppStartMetrics()

        @JvmStatic
        fun getInstance() = instance
    }
}
