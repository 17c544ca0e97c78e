/*
 * Decides where and when coroutine blocks run. TaskDispatcher routes every resume of an
 * intercepted continuation through dispatch; TaskLoop queues blocks for its owner thread, handed
 * out per thread by LoopHolder; DefaultDelay runs timed blocks on one daemon thread and returns a
 * Disposer that cancels them.
 */
package coroutines

import execution.ExecutionContext
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

/** An element that runs blocks on its threads. */
abstract class TaskDispatcher : ExecutionContext, ContinuationInterceptor {
    /**
     * Using the standard interceptor key means ExecutionContext.plus replaces any earlier
     * dispatcher, so a context holds at most one.
     */
    override val key get() = ContinuationInterceptor

    abstract fun dispatch(context: ExecutionContext, block: Runnable)

    override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> = object : Continuation<T> {
        override val context get() = continuation.context
        // Each resume becomes a Runnable for dispatch instead of running on the resuming thread.
        override fun resumeWith(result: Result<T>) = dispatch(context as ExecutionContext, Runnable { continuation.resumeWith(result) })
    }
}

/** Blocks queued for a waiting thread. */
class TaskLoop(private val owner: Thread) : TaskDispatcher() {
    private val queue = ConcurrentLinkedQueue<Runnable>()
    private var uses = 0

    override fun dispatch(context: ExecutionContext, block: Runnable) {
        queue += block
        // Only another thread unparks the owner; when the owner queues for itself it is running,
        // not parked.
        if (Thread.currentThread() !== owner) LockSupport.unpark(owner)
    }

    fun incrementUse(unconfined: Boolean) {
        uses += useCountUnit
    }

    fun decrementUse(unconfined: Boolean) {
        uses -= useCountUnit
        // With no use left and nothing queued, the calling thread's entry in LoopHolder is
        // removed; its next currentLoop builds a new loop.
        if (uses == 0 && queue.isEmpty()) LoopHolder.loops.remove()
    }

    fun processNext(): Long {
        queue.poll()?.run()
        // Runs at most one block; returns 0 while blocks remain and Long.MAX_VALUE once the queue
        // is empty.
        return if (queue.isEmpty()) Long.MAX_VALUE else 0
    }

    companion object {
        const val useCountUnit = 1
    }
}

/** Each thread's TaskLoop, made on first use. */
object LoopHolder {
    internal val loops = ThreadLocal<TaskLoop>()

    @JvmStatic fun currentLoop(): TaskLoop = loops.get() ?: TaskLoop(Thread.currentThread()).also(loops::set)
}

/** The shared default dispatcher. */
object DispatcherHolder {
    @JvmField val DEFAULT = scheduling.DefaultPool()
}

/** Something that runs a block after a delay. */
interface Delay {
    fun scheduleTimeout(millis: Long, block: Runnable, context: ExecutionContext): Disposer
}

/** A daemon timer thread. */
object DefaultDelay : Delay {
    /**
     * removeOnCancelPolicy drops cancelled timeouts from the queue at once; dispose cancels
     * without interrupting a block already running.
     */
    private val timer = ScheduledThreadPoolExecutor(1) { Thread(it, "DefaultDelay").apply { isDaemon = true } }
        .apply { removeOnCancelPolicy = true }

    override fun scheduleTimeout(millis: Long, block: Runnable, context: ExecutionContext) =
        timer.schedule(block, millis, TimeUnit.MILLISECONDS).let { Disposer { it.cancel(false) } }
}

/** An element of which a new task gets its own copy. */
interface CopyableElement : ExecutionContext, CoroutineContext.Element {
    fun copyForChild(): CopyableElement
}

/** Finds a CopyableElement in a fold. */
object CopyableCheck : (Boolean, CoroutineContext.Element) -> Boolean {
    /**
     * fold(false, CopyableCheck) yields true if any element is a CopyableElement.
     */
    override fun invoke(acc: Boolean, element: CoroutineContext.Element) = acc || element is CopyableElement
}
