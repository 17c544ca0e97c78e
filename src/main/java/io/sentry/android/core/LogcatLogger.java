package io.sentry.android.core;

import android.util.Log;

import io.sentry.ILogger;
import io.sentry.t1_2;

/** The default ILogger: writes to logcat under the tag "Sentry". */
public final class LogcatLogger implements ILogger {
    @Override
    public void h(t1_2 level, String message, Object... args) {
        Log.println(level.ordinal() + 3, "Sentry", args.length == 0 ? message : String.format(message, args));
    }

    @Override
    public void d(t1_2 level, String message, Throwable throwable) {
        Log.println(level.ordinal() + 3, "Sentry", message + (throwable == null ? "" : "\n" + Log.getStackTraceString(throwable)));
    }
}
