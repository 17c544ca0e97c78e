/*
 * Holds the tracker's active transaction untyped, null when none is set.
 */
package io.sentry.android.core.internal.gestures

/** The gesture tracker; `activeTransaction` is its active transaction. */
class SentryGestureListener {
    @JvmField var activeTransaction: Any? = null
}
