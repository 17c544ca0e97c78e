/*
 * Declares a one-method interface; its no-argument method returns an untyped Object.
 */
package io.sentry;

public interface f0_2 {
    Object b();
}
