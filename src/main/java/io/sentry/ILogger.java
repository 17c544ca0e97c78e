/*
 * There are two overloads: one takes format arguments, and the other takes a Throwable to attach.
 */
package io.sentry;

/** A log sink; args are formatted into the message with String.format. */
public interface ILogger {
    void log(SentryLevel level, String message, Object... args);

    void log(SentryLevel level, String message, Throwable throwable);
}
