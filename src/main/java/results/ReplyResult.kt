/*
 * Routes a call's outcome into a Reply. success prepends the value to the supplied replies list
 * and sends that list, while error and reply send the wrapped form unchanged.
 */
package results

import common.Reply
import concurrent.ObservableFuture
import errors.ErrorWrapper

/** Told when an observed future is done. */
interface FutureListener {
    fun onFutureDone(future: ObservableFuture)
}

/** Where a call's outcome goes. */
interface ResultSink

/** An error with a code, a message and details, as the other side receives it. */
class ResultError(val code: String, message: String?, val details: Any? = null) : RuntimeException(message)

/** Sends a call's outcome through the reply: `[value]` on success, an error list otherwise. */
class ReplyResult(private val replies: ArrayList<Any?>, private val reply: Reply, kind: Int) : ResultSink {
    fun success() = success(null)

    fun success(value: Any?) {
        // Changes the caller's list itself: with an empty list, success(5) sends [5], and a second
        // call would prepend again.
        replies.add(0, value)
        reply.reply(replies)
    }

    fun error(e: Throwable) = reply(ErrorWrapper.wrap(e))

    fun reply(wrapped: Any?) = reply.reply(wrapped)
}
