/*
 * Specializes Work for the runtime's task kinds: a blocking call's task, body-less jobs, and
 * ScopedTask variants that switch dispatcher, change context in place, or cancel on a timeout.
 */
package coroutines

import execution.EmptyContext
import execution.ExecutionContext
import execution.Resumable
import internal.ScopedTask
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import java.util.concurrent.locks.LockSupport

/** The task of a blocking call. */
class BlockingTask(context: ExecutionContext, private val blockedThread: Thread, @JvmField val eventLoop: TaskLoop?) : Work(context) {
    /**
     * Unparking lets the thread blocked in the call notice that the task has reached its final
     * state.
     */
    override fun afterCompletion(state: Any?) = LockSupport.unpark(blockedThread)
}

/** A job without a body. */
open class CompletableTask(active: Boolean) : Work(EmptyContext, active) {
    /**
     * Without a body, cancelWith sets the result to null so the job can finish without waiting for
     * a value.
     */
    override val hasBody get() = false
}

/** A body-less job with a parent. */
class SimpleJob(parent: Work?) : CompletableTask(true) {
    init {
        // A CompletableTask's context is EmptyContext, which holds no job, so the parent link is
        // made here instead.
        attachParent(parent)
    }
}

/** A task whose block's value becomes its state. */
class DeferredTask(context: ExecutionContext, active: Boolean) : Work(context, active)

/** A task launched for its block's effect. */
class LaunchedTask(context: ExecutionContext, active: Boolean) : Work(context, active)

/** A scoped task run on another dispatcher. */
class SwitchedCall(caller: Resumable, context: ExecutionContext) : ScopedTask(caller, context) {
    @Volatile @JvmField var decision = 0

    override fun afterCompletion(state: Any?) {
        // Completion flips decision from 0 to 2 if nothing changed it first; only when that fails
        // does ScopedTask's own afterCompletion run.
        if (!decisionUpdater.compareAndSet(this, 0, 2)) super.afterCompletion(state)
    }

    companion object {
        @JvmField val decisionUpdater: AtomicIntegerFieldUpdater<SwitchedCall> =
            AtomicIntegerFieldUpdater.newUpdater(SwitchedCall::class.java, "decision")
    }
}

/** A scoped task run in place under a changed context. */
class DirectCall(caller: Resumable, context: ExecutionContext) : ScopedTask(caller, context) {
    @JvmField val callContext = taskContext
}

/** A scoped task that its timeout cancels after millis. */
class TimeLimitedTask(@JvmField val millis: Long, caller: Resumable) : ScopedTask(caller, caller.context), Runnable {
    /**
     * E.g. millis 500 cancels with the message Timed out waiting for 500 ms, naming this task as
     * owner.
     */
    override fun run() = cancelWith(TimedOutException("Timed out waiting for $millis ms", this))
}

/** The cause of a timeout. */
class TimedOutException(message: String, @JvmField val owner: Work?) : CancellationException(message)
