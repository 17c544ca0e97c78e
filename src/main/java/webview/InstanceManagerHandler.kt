/*
 * Turns each incoming message into one InstanceManagerApi call and replies exactly once.
 */
package webview

import common.Reply
import handlers.MethodCallHandler
import io.sentry.android.replay.util.RuntimeHelpers

/** Serves one instance-manager call: kind 0 removeStrongReference([id]), kind 1 clear(); answers [null] or an error list. */
class InstanceManagerHandler(private val api: InstanceManagerApi, private val kind: Int) : MethodCallHandler {
    override fun onMethodCall(message: Any?, reply: Reply) {
        reply.reply(
            try {
                // Any kind other than 0 clears. A message that is not a list, is empty, or starts
                // with a non-Long throws, and the reply is the wrapped error.
                if (kind == 0) api.removeStrongReference((message as List<*>)[0] as Long) else api.clear()
                listOf(null)
            } catch (t: Throwable) {
                RuntimeHelpers.wrapError(t)
            },
        )
    }
}
