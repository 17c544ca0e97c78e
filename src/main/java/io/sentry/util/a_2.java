package io.sentry.util;

/** A callback that takes one value. */
public interface a_2<T> {
    void accept(T value);
}
