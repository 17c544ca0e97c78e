package coroutines

import execution.ExecutionContext
import execution.Resumable
import intrinsics.SuspendMarker
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/** A job: the context element each task is, with its state, children, completion handlers and cancellation. */
abstract class Work(parentContext: ExecutionContext, active: Boolean = true) :
    ExecutionContext, CoroutineContext.Element, Resumable, Scope {
    @JvmField val taskContext: ExecutionContext = parentContext + this
    override val context get() = taskContext
    override val key get() = JobKeys.JOB

    @Volatile var state: Any? = PendingState()
        private set
    @Volatile private var started = active
    private var parent: Work? = null
    protected open val hasBody get() = true
    protected open val propagates get() = true

    init {
        attachParent(parentContext[JobKeys.JOB])
    }

    val isActive get() = started && state.let { it is PendingState && it.cause == null }

    fun getCancellationException(): CancellationException = when (val s = state) {
        is PendingState -> toCancellation(checkNotNull(s.cause) { "Job is still active" })
        is FailedResult -> toCancellation(s.cause)
        else -> CancellationException("Job has completed normally")
    }

    private fun toCancellation(t: Throwable) = t as? CancellationException ?: CancellationException(t.toString()).apply { initCause(t) }

    fun cancel(ce: CancellationException?) = cancelWith(ce ?: CancellationException("Job was cancelled"))

    fun cancelWith(cause: Throwable) {
        val kids = synchronized(this) {
            val p = state as? PendingState ?: return
            if (p.cause == null) p.cause = cause
            if (!hasBody) p.result = null
            p.children.toList()
        }
        kids.forEach { it.cancelWith(cause) }
        finish(true)
    }

    fun attachParent(parent: Work?) {
        if (parent == null) return
        val added = synchronized(parent) { (parent.state as? PendingState)?.takeIf { it.cause == null }?.children?.add(this) }
        if (added == true) this.parent = parent else cancelWith(parent.getCancellationException())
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
        if (s !== JobStates.ALREADY_COMPLETING) afterCompletion(s)
    }

    /** Records the body's outcome; gives the final state, or ALREADY_COMPLETING while children run or the body is suspended. */
    fun completeWith(result: Any?): Any? {
        if (result === SuspendMarker.COROUTINE_SUSPENDED || result === COROUTINE_SUSPENDED) return JobStates.ALREADY_COMPLETING
        synchronized(this) { (state as? PendingState ?: throw IllegalStateException("Job is already complete")).result = if (result is PendingState) Box(result) else result }
        return finish(false)
    }

    private fun finish(hook: Boolean): Any? {
        val (p, f) = synchronized(this) {
            val p = state as? PendingState
            if (p == null || p.result === p || p.children.isNotEmpty()) return JobStates.ALREADY_COMPLETING
            val r = p.result
            state = p.cause?.takeIf { r !is FailedResult || r.cause is CancellationException }?.let { FailedResult(false, it) } ?: r
            p to state
        }
        p.handlers.forEach { it((f as? FailedResult)?.cause) }
        parent?.childDone(this, f)
        if (hook) afterCompletion(f)
        return f
    }

    private fun childDone(child: Work, f: Any?) {
        synchronized(this) { (state as? PendingState)?.children?.remove(child) }
        if (child.propagates && f is FailedResult && f.cause !is CancellationException) cancelWith(f.cause) else finish(true)
    }

    /** Runs once the job has ended other than through a completeWith call that returned its final state. */
    protected open fun afterCompletion(state: Any?) {}
}

/** The state of a job that has not ended: cancel cause, children, handlers, and the body's result once known (itself until then). */
class PendingState {
    internal var cause: Throwable? = null
    internal var result: Any? = this
    internal val children = mutableListOf<Work>()
    internal val handlers = mutableListOf<(Throwable?) -> Unit>()
}

/** The final state of a failed or cancelled job, and the wrapper of a block's exception. */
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
    @JvmField val JOB: CoroutineContext.Key<Work> = object : CoroutineContext.Key<Work> {}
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

    override fun invoke(cause: Throwable?) = handle.dispose()
}
