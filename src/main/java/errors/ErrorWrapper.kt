/*
 * Builds a three-item list: a ResultError's code, message and details, else the throwable's text,
 * class name, and cause with stack trace.
 */
package errors

import android.util.Log
import results.ResultError

/** Turns a throwable into the error list sent back over a channel. */
object ErrorWrapper {
    @JvmStatic
    fun wrap(t: Throwable): ArrayList<Any?> = if (t is ResultError) arrayListOf(t.code, t.message, t.details)
        else arrayListOf(t.toString(), t.javaClass.simpleName, "Cause: ${t.cause}, Stacktrace: ${Log.getStackTraceString(t)}")
}
