package io.sentry.android.replay.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Static helpers of the Kotlin runtime kind: null checks, null-safe equality, stack trimming, the
 * error reply list and epoch conversion.
 */
public final class h_2 {
    private h_2() {
    }

    public static void l(Object value, String paramName) {
        if (value == null) {
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            throw V(h_2.class.getName(), new NullPointerException("Parameter specified as non-null is null: method "
                    + caller.getClassName() + "." + caller.getMethodName() + ", parameter " + paramName));
        }
    }

    public static void k(Object value, String expression) {
        if (value == null) {
            throw V(h_2.class.getName(), new NullPointerException(expression + " must not be null"));
        }
    }

    public static void j(Object value, String message) {
        if (value == null) {
            throw V(h_2.class.getName(), new NullPointerException(message));
        }
    }

    public static void i(Object value) {
        if (value == null) {
            throw V(h_2.class.getName(), new NullPointerException());
        }
    }

    public static boolean e(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean r(Object a, Object b) {
        return e(a, b);
    }

    /** Drops every frame up to and including the last one of the named class. */
    public static <T extends Throwable> T V(String classNameToDrop, T throwable) {
        StackTraceElement[] st = throwable.getStackTrace();
        int last = -1;
        for (int n = 0; n < st.length; n++) {
            if (classNameToDrop.equals(st[n].getClassName())) {
                last = n;
            }
        }
        throwable.setStackTrace(Arrays.copyOfRange(st, last + 1, st.length));
        return throwable;
    }

    /** The error reply list: code, message and details. */
    public static List<Object> b(Throwable exception) {
        List<Object> list = new ArrayList<>();
        list.add(exception.getClass().getSimpleName());
        list.add(exception.toString());
        list.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        return list;
    }

    public static Date w(long millis) {
        return new Date(millis);
    }

    /** Runs a block at once with task as its continuation: gives its value or the suspend marker, or throws its failure. */
    public static Object Z(internal.ScopedTask task, Object receiver, kotlin.jvm.functions.Function2 block) {
        Object result;
        try {
            result = block.invoke(receiver, task);
        } catch (Throwable t) {
            result = new coroutines.FailedResult(false, t);
        }
        Object state = task.completeWith(result);
        if (state == coroutines.JobStates.ALREADY_COMPLETING) {
            return intrinsics.SuspendMarker.COROUTINE_SUSPENDED;
        }
        if (state instanceof coroutines.FailedResult) {
            throw h_2.<RuntimeException>sneakyThrow(((coroutines.FailedResult) state).cause);
        }
        return coroutines.JobStates.unbox(state);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
