/*
 * Holds the shared id-keyed maps of pending resolvers and assertions, plus a task listener that
 * sends a task's result or its wrapped error through a ReplyResult.
 */
package multifactor

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import errors.ErrorWrapper
import results.ReplyResult

/** The pending resolvers and assertions, by the ids the other side holds. */
object MultiFactorHost {
    @JvmField
    val resolvers = HashMap<String?, Any>()

    @JvmField
    val assertions = HashMap<String?, Any>()
}

/** Replies a task's outcome (kind 15: the sign-in result or its error list). */
class ResultListener(private val result: ReplyResult, kind: Int) : OnCompleteListener<Any?> {
    override fun onComplete(task: Task<Any?>) {
        // On failure the exception is required: a task that failed without one throws
        // NullPointerException here.
        if (task.isSuccessful) result.success(task.result) else result.reply(ErrorWrapper.wrap(task.exception!!))
    }
}

/** A phone credential as it arrives over the channel. */
class PhoneCredentialInput(val verificationId: String, val code: String)
