package channel

import messaging.Codec
import messaging.MessageBridge

/** A named channel that sends codec-encoded messages over a messenger and decodes the replies. */
class BasicChannel(private val messenger: MessageBridge, private val name: String, private val codec: Codec, taskQueue: Any?) {
    fun send(message: Any?, reply: (Any?) -> Unit) = messenger.send(name, codec.encodeMessage(message)) { reply(codec.decodeMessage(it)) }
}
