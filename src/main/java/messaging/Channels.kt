package messaging

import channel.BasicChannel
import webview.ReplyCallback
import webview.ReplyError

/** Sends calls to Dart and hands the callback their outcome. */
object Channels {
    /** An error list [code, message, details] fails, a null reply is a connection error, and [null] succeeds. */
    @JvmStatic
    fun send(callback: ReplyCallback, channelName: String, kind: Int, channel: BasicChannel, args: List<Any?>) {
        channel.send(args) { reply ->
            callback(when {
                reply !is List<*> -> Result.failure(ReplyError("channel-error", "Unable to establish connection on channel: '$channelName'."))
                reply.size > 1 -> Result.failure(ReplyError(reply[0].toString(), reply[1] as String?))
                else -> Result.success(Unit)
            })
        }
    }
}
