/*
 * Every kind is handled alike: a success is ignored, and a failure becomes a warning that names
 * the kind.
 */
package webview

import android.util.Log

/** Takes the outcome of a call to Dart; kind 22 (a JavaScript channel message) only logs a failure. */
class ReplyCallback(private val kind: Int) : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {
        result.exceptionOrNull()?.let { Log.w("ReplyCallback", "Call of kind $kind failed.", it) }
    }
}
