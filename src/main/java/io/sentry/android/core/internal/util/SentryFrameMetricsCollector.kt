package io.sentry.android.core.internal.util

import android.view.Choreographer

/** Frame metrics collector: E is the Choreographer of the thread it collects on. */
class SentryFrameMetricsCollector {
    @Volatile @JvmField var E: Choreographer? = null

    companion object {
        const val K = 1_000_000_000L
    }
}
