/*
 * Static helpers that trim a throwable's stack, flatten an exception into a three-item reply list,
 * and run a suspend block on the current thread, completing a task with its outcome.
 */
package io.sentry.android.replay.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static helpers of the Kotlin runtime kind: stack trimming, the error reply list and the
 * undispatched start of a block.
 */
public final class RuntimeHelpers {
    private RuntimeHelpers() {
    }

    /** Drops every frame up to and including the last one of the named class. */
    public static <T extends Throwable> T sanitizeStackTrace(String classNameToDrop, T throwable) {
        // With no matching frame, last stays -1 and copyOfRange keeps the whole trace. Frames [A,
        // X, B, X, C] with X named keep only [C]. The same throwable is changed and returned.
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
    public static List<Object> wrapError(Throwable exception) {
        List<Object> list = new ArrayList<>();
        list.add(exception.getClass().getSimpleName());
        list.add(exception.toString());
        // getCause() is concatenated directly, so an exception without a cause reads "Cause:
        // null".
        list.add("Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        return list;
    }

    /** Runs a block at once with task as its continuation: gives its value or the suspend marker, or throws its failure. */
    public static Object startUndispatched(internal.ScopedTask task, Object receiver, kotlin.jvm.functions.Function2 block) {
        Object result;
        try {
            result = block.invoke(receiver, task);
        } catch (Throwable t) {
            // A throw from the block becomes a failed result, so completeWith decides the outcome
            // in either case.
            result = new coroutines.FailedResult(false, t);
        }
        Object state = task.completeWith(result);
        if (state == coroutines.JobStates.ALREADY_COMPLETING) {
            return kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        }
        if (state instanceof coroutines.FailedResult) {
            // sneakyThrow never returns normally, so this throw is never reached, and checked
            // causes pass out undeclared.
            throw RuntimeHelpers.<RuntimeException>sneakyThrow(((coroutines.FailedResult) state).cause);
        }
        return coroutines.JobStates.unbox(state);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T a no-op, so any throwable is thrown unchanged.
        throw (T) thrown;
    }
}
