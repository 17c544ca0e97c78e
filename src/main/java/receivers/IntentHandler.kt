/*
 * Functional interface, so a lambda taking the Intent can serve as the handler.
 */
package receivers

import android.content.Intent

/** Handles a received intent. */
fun interface IntentHandler {
    fun handle(intent: Intent)
}
