package webview

import android.util.Log

/** Takes the outcome of a call to Dart; kind 22 (a JavaScript channel message) has no result, so it logs a failure. */
class ReplyCallback(private val kind: Int) : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {
        result.exceptionOrNull()?.let { Log.w("ReplyCallback", "Call of kind $kind failed.", it) }
    }
}

/** An error reply from Dart, or a failed connection. */
class ReplyError(code: String, message: String?) : Exception("$code: $message")
