/*
 * Forwards SDK log calls to Android logcat, either formatting arguments or appending a stack
 * trace.
 */
package io.sentry.android.core;

import android.util.Log;

import io.sentry.ILogger;
import io.sentry.SentryLevel;

/** The default ILogger: writes to logcat under the tag "Sentry". */
public final class LogcatLogger implements ILogger {
    @Override
    public void log(SentryLevel level, String message, Object... args) {
        // Priority is the level's ordinal plus 3, so ordinal 0 gives 3, Log.DEBUG; without
        // arguments the message is printed unformatted.
        Log.println(level.ordinal() + 3, "Sentry", args.length == 0 ? message : String.format(message, args));
    }

    @Override
    public void log(SentryLevel level, String message, Throwable throwable) {
        // A null throwable adds nothing; otherwise its stack trace follows on a new line.
        Log.println(level.ordinal() + 3, "Sentry", message + (throwable == null ? "" : "\n" + Log.getStackTraceString(throwable)));
    }
}
