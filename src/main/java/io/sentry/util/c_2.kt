package io.sentry.util

/** Supplies a value when asked. */
interface c_2<T> {
    fun d(): T
}
