package io.sentry.android.core

/** The activity callbacks of a SentryPerformanceProvider. */
class PerformanceActivityCallbacks(@JvmField val provider: SentryPerformanceProvider) : ActivityWatcher()
