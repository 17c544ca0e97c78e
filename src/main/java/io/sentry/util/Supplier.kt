/*
 * A single-method provider whose get produces a value of type T.
 */
package io.sentry.util

/** Supplies a value when asked. */
interface Supplier<T> {
    fun get(): T
}
