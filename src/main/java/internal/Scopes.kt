/*
 * These types carry a finished task's outcome back to a waiting caller and wrap code in
 * thread-local context. ScopedTask turns its final state into a Result and resumes the caller,
 * going through the caller's interceptor when the context has one. ThreadContexts.update installs
 * the elements a hint selects and returns their previous values. restore must receive exactly that
 * list, and it undoes the installs in reverse order.
 */
package internal

import coroutines.FailedResult
import coroutines.JobStates
import coroutines.Scope
import coroutines.Work
import execution.ExecutionContext
import execution.InterceptorKey
import execution.Resumable
import kotlin.coroutines.CoroutineContext

/** A task run for a caller, which it resumes with the outcome. */
open class ScopedTask(@JvmField val caller: Resumable, context: ExecutionContext) : Work(context) {
    override fun afterCompletion(state: Any?) {
        val s = JobStates.unbox(state)
        val r = if (s is FailedResult) Result.failure(s.cause) else Result.success(s)
        // When the caller's context has no interceptor, the elvis branch resumes the caller
        // directly on the completing thread.
        caller.context.let { it[InterceptorKey]?.dispatch(it) { caller.resumeWith(r) } } ?: caller.resumeWith(r)
    }
}

/** A scope over a given context. */
class PlainScope(override val context: ExecutionContext) : Scope

/** An element that sets thread-local state while a block runs. */
interface ThreadContextElement : ExecutionContext, CoroutineContext.Element {
    fun updateThreadContext(context: ExecutionContext): Any?

    fun restoreThreadContext(context: ExecutionContext, old: Any?)
}

/** Installs and restores the thread-context elements a hint selects. */
object ThreadContexts {
    /**
     * A hint of 0 selects no element. A ThreadContextElement hint selects only itself, by
     * identity. Any other hint, null included, selects every element. For example, hint null over
     * elements A and B gives [(A, oldA), (B, oldB)].
     */
    @JvmStatic fun update(context: ExecutionContext, hint: Any?) = context.fold(listOf<Pair<ThreadContextElement, Any?>>()) { l, e ->
        if (e is ThreadContextElement && hint != 0 && (hint !is ThreadContextElement || hint === e)) l + (e to e.updateThreadContext(context)) else l
    }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun restore(context: ExecutionContext, saved: Any?) {
        // Reversed order puts B back before A, so the element installed last is undone first.
        for ((e, old) in (saved as List<Pair<ThreadContextElement, Any?>>).asReversed()) e.restoreThreadContext(context, old)
    }
}
