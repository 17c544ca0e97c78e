/*
 * Binds one bridge channel name to a codec: send encodes the message and decodes the reply for the
 * callback, and setHandler wraps a MethodCallHandler in a BinaryHandler that decodes each incoming
 * message and encodes the handler's answer.
 */
package channels

import android.util.Log
import handlers.MethodCallHandler
import messaging.BinaryHandler
import messaging.Codec
import messaging.MessageBridge

/** A named channel on a bridge: it sends codec-encoded messages, and decodes incoming ones for a handler. */
class MessageChannel(private val messenger: MessageBridge, private val name: String, private val codec: Codec, taskQueue: Any?) {
    /** Sends message and hands the decoded reply on. */
    fun send(message: Any?, reply: (Any?) -> Unit) = messenger.send(name, codec.encodeMessage(message)) { reply(codec.decodeMessage(it)) }

    /** Serves the channel with handler, or clears it when handler is null. A failing handler is answered null. */
    fun setHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            BinaryHandler { message, reply ->
                try {
                    h.onMethodCall(codec.decodeMessage(message)) { reply.reply(codec.encodeMessage(it)) }
                } catch (e: RuntimeException) {
                    // A RuntimeException from decoding or from the handler is logged with a
                    // per-channel tag, and the sender is still answered with null.
                    Log.e("MessageChannel#$name", "Failed to handle message", e)
                    reply.reply(null)
                }
            }
        })
    }
}
