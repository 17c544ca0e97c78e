/*
 * Holds the outcome in value: null means pending, and the first compare-and-set from null fixes
 * it. complete then releases the latch get waits on.
 */
package futures

import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/** A future set once by a compare-and-set on value; complete() then wakes its waiters. */
abstract class BaseFuture : ResultFuture {
    @Volatile @JvmField var value: Any? = null
    private val done = CountDownLatch(1)

    override fun cancel(mayInterruptIfRunning: Boolean) =
        ATOMIC_HELPER.casValue(this, null, Cancellation(mayInterruptIfRunning)).also { if (it) complete(this) }

    override fun isCancelled() = value is Cancellation

    /**
     * True right after the compare-and-set, possibly just before complete releases waiting get
     * calls.
     */
    override fun isDone() = value != null

    override fun get(): Any? = done.await().let { result() }

    override fun get(timeout: Long, unit: TimeUnit): Any? = if (done.await(timeout, unit)) result() else throw TimeoutException()

    /**
     * A stored NULL_VALUE is returned as null, since a null field means pending.
     */
    private fun result(): Any? = when (val v = value) {
        is Cancellation -> throw CancellationException()
        is Failure -> throw ExecutionException(v.exception)
        else -> v.takeIf { it !== NULL_VALUE }
    }

    /** Compare-and-set on a future's value. */
    class AtomicHelper {
        /**
         * The updater finds value by name at runtime, so it must stay a volatile Any? field;
         * renaming it breaks every compare-and-set.
         */
        private val updater = AtomicReferenceFieldUpdater.newUpdater(BaseFuture::class.java, Any::class.java, "value")

        fun casValue(future: BaseFuture, expect: Any?, update: Any?) = updater.compareAndSet(future, expect, update)
    }

    companion object {
        @JvmField val NULL_VALUE = Any()
        @JvmField val ATOMIC_HELPER = AtomicHelper()

        @JvmStatic
        fun complete(future: BaseFuture) = future.done.countDown()
    }
}
