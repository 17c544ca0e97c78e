/*
 * A single-method callback; implementations receive each value through accept.
 */
package io.sentry.util;

/** A callback that takes one value. */
public interface Consumer<T> {
    void accept(T value);
}
