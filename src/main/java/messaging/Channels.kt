/*
 * Any list of at most one item succeeds, including an empty list. For longer lists only the first
 * two items form the message, so ["bad", "oops", x] fails with IOException "bad: oops".
 */
package messaging

import channel.BasicChannel
import java.io.IOException
import webview.ReplyCallback

/** Sends calls to Dart; no reply or an error list [code, message, details] fails, [null] succeeds. */
object Channels {
    @JvmStatic
    fun send(callback: ReplyCallback, channelName: String, kind: Int, channel: BasicChannel, args: List<Any?>) = channel.send(args) {
        callback(when {
            it !is List<*> -> Result.failure(IOException("Unable to establish connection on channel: '$channelName'."))
            it.size > 1 -> Result.failure(IOException("${it[0]}: ${it[1]}"))
            else -> Result.success(Unit)
        })
    }
}
