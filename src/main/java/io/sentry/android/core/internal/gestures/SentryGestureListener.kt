package io.sentry.android.core.internal.gestures

/** The gesture tracker; `e` is its active transaction. */
class SentryGestureListener {
    @JvmField var e: Any? = null
}
