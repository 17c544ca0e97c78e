package io.sentry;

/** One sink for both level families: log() maps SentryLevel to t1_2 by name. */
public interface ILogger {
    void h(t1_2 level, String message, Object... args);

    void d(t1_2 level, String message, Throwable throwable);

    default void log(SentryLevel level, String message, Object... args) {
        h(t1_2.valueOf(level.name()), message, args);
    }

    default void log(SentryLevel level, String message, Throwable throwable) {
        d(t1_2.valueOf(level.name()), message, throwable);
    }
}
