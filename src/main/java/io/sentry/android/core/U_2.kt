package io.sentry.android.core

/** The activity callbacks of a SentryPerformanceProvider. */
class U_2(@JvmField val d: SentryPerformanceProvider) : ActivityWatcher()
