package internal

import coroutines.FailedResult
import coroutines.JobStates
import coroutines.Scope
import coroutines.Work
import execution.ExecutionContext
import execution.InterceptorKey
import execution.Resumable
import kotlin.coroutines.CoroutineContext

/** A task that runs a block for a caller and resumes the caller with the outcome; its failure goes to the caller, not the parent. */
open class ScopedTask(@JvmField val caller: Resumable, context: ExecutionContext) : Work(context) {
    override val propagates get() = false

    override fun afterCompletion(state: Any?) {
        val s = JobStates.unbox(state)
        val r = if (s is FailedResult) Result.failure(s.cause) else Result.success(s)
        caller.context[InterceptorKey]?.dispatch(caller.context) { caller.resumeWith(r) } ?: caller.resumeWith(r)
    }
}

/** A scope over a given context. */
class PlainScope(override val context: ExecutionContext) : Scope

/** An element that sets thread-local state while a block runs under its context. */
interface ThreadContextElement : ExecutionContext, CoroutineContext.Element {
    fun updateThreadContext(context: ExecutionContext): Any?

    fun restoreThreadContext(context: ExecutionContext, old: Any?)
}

/** Installs and restores a context's thread-context elements: hint 0 selects none, an element only itself, anything else all. */
object ThreadContexts {
    @JvmStatic fun update(context: ExecutionContext, hint: Any?) = context.fold(listOf<Pair<ThreadContextElement, Any?>>()) { l, e ->
        if (e is ThreadContextElement && hint != 0 && (hint !is ThreadContextElement || hint === e)) l + (e to e.updateThreadContext(context)) else l
    }

    @JvmStatic fun restore(context: ExecutionContext, saved: Any?) {
        @Suppress("UNCHECKED_CAST")
        (saved as List<Pair<ThreadContextElement, Any?>>).asReversed().forEach { (e, old) -> e.restoreThreadContext(context, old) }
    }
}
