package futures

import app.tasks.TaskDispatcher
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import listeners.FutureListener

/** A future set once by a compare-and-set on value; complete() then releases waiters and listeners. */
abstract class BaseFuture : ResultFuture {
    @Volatile
    @JvmField
    var value: Any? = null
    private val done = CountDownLatch(1)
    private val listeners = ArrayList<Pair<FutureListener, Executor>>()

    override fun addListener(listener: FutureListener, executor: Executor) {
        synchronized(this) { if (value == null) return Unit.also { listeners.add(listener to executor) } }
        executor.execute(TaskDispatcher(listener, this, 15))
    }

    override fun cancel(mayInterruptIfRunning: Boolean) =
        ATOMIC_HELPER.casValue(this, null, Cancellation(mayInterruptIfRunning, null)).also { if (it) complete(this) }

    override fun isCancelled() = value is Cancellation

    override fun isDone() = value != null

    override fun get(): Any? {
        done.await()
        return result()
    }

    override fun get(timeout: Long, unit: TimeUnit): Any? = if (done.await(timeout, unit)) result() else throw TimeoutException()

    private fun result(): Any? = when (val v = value) {
        is Cancellation -> throw CancellationException()
        is Failure -> throw ExecutionException(v.exception)
        else -> v.takeIf { it !== NULL_VALUE }
    }

    /** Compare-and-set on a future's value. */
    class AtomicHelper {
        private val updater = AtomicReferenceFieldUpdater.newUpdater(BaseFuture::class.java, Any::class.java, "value")

        fun casValue(future: BaseFuture, expect: Any?, update: Any?) = updater.compareAndSet(future, expect, update)
    }

    companion object {
        @JvmField
        val NULL_VALUE = Any()

        @JvmField
        val ATOMIC_HELPER = AtomicHelper()

        @JvmStatic
        fun complete(future: BaseFuture) {
            val toRun = synchronized(future) { future.listeners.toList().also { future.listeners.clear() } }
            future.done.countDown()
            for ((listener, executor) in toRun) executor.execute(TaskDispatcher(listener, future, 15))
        }
    }
}
