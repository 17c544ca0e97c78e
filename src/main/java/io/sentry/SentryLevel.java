package io.sentry;

/** Log level of ILogger.log; each maps to the t1_2 level of the same name. */
public enum SentryLevel {
    DEBUG, INFO, WARNING, ERROR, FATAL
}
