/*
 * Answers travel back through the Reply argument, since onMethodCall returns nothing.
 */
package handlers

import common.Reply

/** Handles a decoded message arriving on a channel and answers it through the reply. */
interface MethodCallHandler {
    fun onMethodCall(message: Any?, reply: Reply)
}
