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
import intrinsics.SuspendMarker
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/** Context merging and block starting for the task entry points. */
object ContextTools {
    /** base plus added; for a new task, each copyable element of base is replaced by its copy first. */
    @JvmStatic fun mergeContexts(base: ExecutionContext, added: ExecutionContext, forNewTask: Boolean) =
        (if (forNewTask) base.fold(base) { c, e -> if (e is CopyableElement) c + e.copyForChild() else c } else base) + added

    /** Runs block with completion as its continuation, through the completion's dispatcher, unless its job is no longer active. */
    @JvmStatic fun startCancellable(block: (Any?, Any?) -> Any?, receiver: Any?, completion: Resumable) {
        val ctx = completion.context
        val run = Runnable {
            val job = ctx[JobKeys.JOB]
            if (job != null && !job.isActive) return@Runnable completion.resumeWith(Result.failure(job.getCancellationException()))
            val r = runCatching { block(receiver, completion) }
            if (r.getOrNull().let { it !== SuspendMarker.COROUTINE_SUSPENDED && it !== COROUTINE_SUSPENDED }) completion.resumeWith(r)
        }
        ctx[InterceptorKey]?.dispatch(ctx, run) ?: run.run()
    }

    /** A new task's context: the scope's context plus added, plus the default pool when that leaves no dispatcher. */
    @JvmStatic fun newScopeContext(scope: Scope, added: ExecutionContext) =
        mergeContexts(scope.context, added, true).let { if (it[InterceptorKey] == null) it + DispatcherHolder.DEFAULT else it }

    @JvmStatic fun delayOf(context: ExecutionContext): Delay = context[InterceptorKey] as? Delay ?: DefaultDelay
}
