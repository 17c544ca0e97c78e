/*
 * Publishes the collecting thread's Choreographer through a volatile field so other threads see it
 * once set.
 */
package io.sentry.android.core.internal.util

import android.view.Choreographer

/** Frame metrics collector: choreographer is the Choreographer of the thread it collects on. */
class SentryFrameMetricsCollector {
    @Volatile @JvmField var choreographer: Choreographer? = null
}
