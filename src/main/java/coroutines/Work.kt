/*
 * Implements the job lifecycle behind every task. A PendingState gathers the cancellation cause,
 * result, children and handlers under the job's lock; the job becomes final only once a result is
 * set and every child has detached, then runs its handlers and asks its parent to finish too.
 * Cancelling keeps the first cause and spreads to children.
 */
package coroutines

import execution.ExecutionContext
import execution.Resumable
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

/** A job: state, children, handlers and cancellation of a task. */
abstract class Work(parentContext: ExecutionContext, @Volatile private var started: Boolean = true) :
    ExecutionContext, CoroutineContext.Element, Resumable, Scope {
    @JvmField val taskContext: ExecutionContext = parentContext + this
    override val context get() = taskContext
    override val key get() = JobKeys.JOB
    @Volatile var state: Any? = PendingState()
        private set
    private var parent: Work? = null
    protected open val hasBody get() = true

    /**
     * Must stay below state and parent: initializers run top to bottom, so placed earlier,
     * parent's null initializer would undo the link made here.
     */
    init {
        attachParent(parentContext[JobKeys.JOB])
    }

    val isActive get() = started && state.let { it is PendingState && it.cause == null }

    fun getCancellationException() = when (val s = state) {
        is PendingState -> s.cause
        is FailedResult -> s.cause
        else -> null
    }.let { it as? CancellationException ?: CancellationException(it?.toString() ?: "Job was not cancelled").apply { initCause(it) } }

    fun cancel(ce: CancellationException?) = cancelWith(ce ?: CancellationException("Job was cancelled"))

    fun cancelWith(cause: Throwable) {
        synchronized(this) {
            val p = state as? PendingState ?: return
            if (p.cause == null) p.cause = cause
            if (!hasBody) p.result = null
            // Children are copied under the lock and cancelled outside it, since each child's
            // finish locks this parent.
            p.children.toList()
        }.forEach { it.cancelWith(cause) }
        finish(true)
    }

    fun attachParent(parent: Work?) {
        if (parent == null) return
        // A finished or cancelled parent takes no new child, and the child is cancelled at once
        // with the parent's getCancellationException.
        if (synchronized(parent) { parent.state.let { it is PendingState && it.cause == null && it.children.add(this) } }) this.parent = parent
        else cancelWith(parent.getCancellationException())
    }

    fun invokeOnCompletion(handler: (Throwable?) -> Unit) {
        synchronized(this) { (state as? PendingState)?.let { it.handlers += handler; return } }
        handler((state as? FailedResult)?.cause)
    }

    fun start(mode: Int, receiver: Any?, block: (Any?, Any?) -> Any?) {
        require(mode == 1) { "Unsupported start mode $mode" }
        started = true
        support.ContextTools.startCancellable(block, receiver, this)
    }

    override fun resumeWith(result: Result<Any?>) {
        val s = completeWith(result.fold({ it }, { FailedResult(false, it) }))
        // When finishing waits for children, the last child's finish(true) later runs
        // afterCompletion instead.
        if (s !== JobStates.ALREADY_COMPLETING) afterCompletion(s)
    }

    fun completeWith(result: Any?): Any? {
        if (support.ContextTools.isMarker(result)) return JobStates.ALREADY_COMPLETING
        // A PendingState result is boxed, because a PendingState state means still pending;
        // JobStates.unbox undoes it. Completing twice throws IllegalStateException.
        synchronized(this) { checkNotNull(state as? PendingState) { "Job is already complete" }.result = if (result is PendingState) Box(result) else result }
        return finish(false)
    }

    private fun finish(hook: Boolean): Any? {
        val (p, f) = synchronized(this) {
            val p = state as? PendingState
            // A result still equal to p means no value yet; finishing waits for that and for every
            // child.
            if (p == null || p.result === p || p.children.isNotEmpty()) return JobStates.ALREADY_COMPLETING
            val r = p.result
            // A cause overrides a value or a cancellation failure but not another exception: after
            // a cancel, a block that throws IOException keeps it as the failure, while one
            // returning 5 fails with the cause.
            state = p.cause?.takeIf { r !is FailedResult || r.cause is CancellationException }?.let { FailedResult(false, it) } ?: r
            p to state
        }
        // Handlers run outside the lock; none can be added now, since invokeOnCompletion sees a
        // final state.
        p.handlers.forEach { it((f as? FailedResult)?.cause) }
        parent?.let {
            synchronized(it) { (it.state as? PendingState)?.children?.remove(this) }
            it.finish(true)
        }
        if (hook) afterCompletion(f)
        return f
    }

    protected open fun afterCompletion(state: Any?) {}
}

/** A job's state until it ends. */
class PendingState {
    internal var cause: Throwable? = null
    /**
     * Pointing at itself marks the result as not set, as null is a valid result.
     */
    internal var result: Any? = this
    internal val children = mutableListOf<Work>()
    internal val handlers = mutableListOf<(Throwable?) -> Unit>()
}

/** A failure: a failed job's state, or a block's exception. */
class FailedResult(@JvmField val handled: Boolean, @JvmField val cause: Throwable)

/** A final value that is itself a PendingState. */
private class Box(val value: Any?)

/** Reading job states. */
object JobStates {
    @JvmField val ALREADY_COMPLETING = Any()

    @JvmStatic fun unbox(state: Any?) = if (state is Box) state.value else state
}

/** The key of the job element. */
object JobKeys {
    @JvmField val JOB = object : CoroutineContext.Key<Work> {}
}

/** Something new tasks take their context from. */
interface Scope {
    val context: ExecutionContext
}

/** A handle that cancels what it stands for. */
fun interface Disposer {
    fun dispose()
}

/** A completion handler acting on a handle: kind 0 disposes it. */
class CompletionAction(private val handle: Disposer, kind: Int) : (Throwable?) -> Unit {
    init {
        require(kind == 0) { "Unknown kind $kind" }
    }

    /**
     * Registered through invokeOnCompletion, it disposes the handle whether the job succeeded or
     * failed.
     */
    override fun invoke(cause: Throwable?) = handle.dispose()
}
