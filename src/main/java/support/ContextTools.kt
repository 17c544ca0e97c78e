/*
 * Builds contexts for new tasks and starts blocks within them. newScopeContext merges through
 * mergeContexts and adds the default dispatcher when there is no interceptor. startCancellable
 * runs a block through the interceptor, or inline, and resumes the completion.
 */
package support

import coroutines.CopyableElement
import coroutines.DefaultDelay
import coroutines.Delay
import coroutines.DispatcherHolder
import coroutines.JobKeys
import coroutines.Scope
import execution.ExecutionContext
import execution.InterceptorKey
import execution.Resumable
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/** Context merging and block starting for new tasks. */
object ContextTools {
    /**
     * With forNewTask, every CopyableElement of base is re-added as its copyForChild(), and added
     * is combined last.
     */
    @JvmStatic fun mergeContexts(base: ExecutionContext, added: ExecutionContext, forNewTask: Boolean) =
        (if (forNewTask) base.fold(base) { c, e -> if (e is CopyableElement) c + e.copyForChild() else c } else base) + added

    @JvmStatic fun startCancellable(block: (Any?, Any?) -> Any?, receiver: Any?, completion: Resumable) {
        val ctx = completion.context
        val run = Runnable {
            val job = ctx[JobKeys.JOB]
            // A job that is already inactive fails the completion with its cancellation exception
            // without running the block. Anything the block throws becomes a failure.
            val r = if (job?.isActive == false) Result.failure(job.getCancellationException()) else runCatching { block(receiver, completion) }
            // A suspension marker is not passed on; every other value or failure resumes the
            // completion.
            if (!isMarker(r.getOrNull())) completion.resumeWith(r)
        }
        // Without an interceptor the block runs at once on the calling thread.
        ctx[InterceptorKey]?.dispatch(ctx, run) ?: run.run()
    }

    internal fun isMarker(r: Any?) = r === COROUTINE_SUSPENDED

    @JvmStatic fun newScopeContext(scope: Scope, added: ExecutionContext) =
        mergeContexts(scope.context, added, true).let { if (it[InterceptorKey] == null) it + DispatcherHolder.DEFAULT else it }

    @JvmStatic fun delayOf(context: ExecutionContext): Delay = context[InterceptorKey] as? Delay ?: DefaultDelay
}
