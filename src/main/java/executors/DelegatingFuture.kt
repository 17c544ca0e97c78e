/*
 * Completes through one compare-and-set from null; null results are stored as NULL_VALUE because
 * null means pending, and later calls return false.
 */
package executors

import futures.BaseFuture
import futures.Failure

/** A future completed with a scheduled call's value or exception; the first completion wins. */
class DelegatingFuture : BaseFuture() {
    fun set(value: Any?) = finish(value ?: NULL_VALUE)

    fun setException(t: Throwable) = finish(Failure(t))

    private fun finish(value: Any) = ATOMIC_HELPER.casValue(this, null, value).also { if (it) complete(this) }
}
