package coroutines

import execution.EmptyContext
import execution.ExecutionContext
import execution.Resumable
import internal.ScopedTask
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import java.util.concurrent.locks.LockSupport

/** The task of a blocking call: it wakes the blocked thread when it ends. */
class BlockingTask(parentContext: ExecutionContext, private val blockedThread: Thread, @JvmField val eventLoop: TaskLoop?) :
    Work(parentContext) {
    override fun afterCompletion(state: Any?) = LockSupport.unpark(blockedThread)
}

/** A job without a body, ended from outside; it takes a parent only through attachParent. */
class CompletableTask(active: Boolean) : Work(EmptyContext, active) {
    override val hasBody get() = false
}

/** A job without a body that stays active until cancelled. */
class SimpleJob(parent: Work?) : Work(EmptyContext) {
    override val hasBody get() = false

    init {
        attachParent(parent)
    }
}

/** A task whose block's value becomes its state. */
class DeferredTask(parentContext: ExecutionContext, active: Boolean) : Work(parentContext, active)

/** A task launched for its block's effect. */
class LaunchedTask(parentContext: ExecutionContext, active: Boolean) : Work(parentContext, active)

/** A scoped task whose block runs on another dispatcher; decision tells whether the caller suspended (1) or the block ended first (2). */
class SwitchedCall(caller: Resumable, context: ExecutionContext) : ScopedTask(caller, context) {
    @Volatile @JvmField var decision = 0

    override fun afterCompletion(state: Any?) {
        if (!decisionUpdater.compareAndSet(this, 0, 2)) super.afterCompletion(state)
    }

    companion object {
        @JvmField val decisionUpdater: AtomicIntegerFieldUpdater<SwitchedCall> =
            AtomicIntegerFieldUpdater.newUpdater(SwitchedCall::class.java, "decision")
    }
}

/** A scoped task that runs in place under a changed context on the same dispatcher. */
class DirectCall(caller: Resumable, context: ExecutionContext) : ScopedTask(caller, context) {
    @JvmField val callContext = taskContext
}

/** A scoped task that cancels itself with a TimedOutException once millis have passed. */
class TimeLimitedTask(@JvmField val millis: Long, caller: Resumable) : ScopedTask(caller, caller.context), Runnable {
    override fun run() = cancelWith(TimedOutException("Timed out waiting for $millis ms", this))
}

/** The cause of a timeout; owner is the task that timed out, if any. */
class TimedOutException(message: String, @JvmField val owner: Work?) : CancellationException(message)
