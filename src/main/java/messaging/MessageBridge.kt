/*
 * Registers byte handlers by channel name and routes sends to them. LocalBridge keeps handlers in
 * a concurrent map and calls the handler synchronously on the sending thread.
 */
package messaging

import java.nio.ByteBuffer

/** Carries binary messages between named channels and their handlers. */
interface MessageBridge {
    fun setMessageHandler(channel: String, handler: BinaryHandler?)

    fun send(channel: String, message: ByteBuffer?, reply: BinaryReply?)
}

fun interface BinaryHandler {
    fun onMessage(message: ByteBuffer?, reply: BinaryReply)
}

fun interface BinaryReply {
    fun reply(reply: ByteBuffer?)
}

/** An in-process bridge: send() calls the channel's handler at once; with none, it replies null. */
class LocalBridge : MessageBridge {
    private val handlers = java.util.concurrent.ConcurrentHashMap<String, BinaryHandler>()

    override fun setMessageHandler(channel: String, handler: BinaryHandler?) {
        // A null handler removes the channel, and a new handler replaces the old one.
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    override fun send(channel: String, message: ByteBuffer?, reply: BinaryReply?) {
        val handler = handlers[channel]
        // A null reply becomes a no-op, so the handler can always answer.
        if (handler == null) reply?.reply(null) else handler.onMessage(message, reply ?: BinaryReply {})
    }
}
