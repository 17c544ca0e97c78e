/*
 * Adds set-style calls to CompletableFuture; each listener gets this future once after completion,
 * immediately if it is already complete.
 */
package concurrent

import results.FutureListener

/** A future that tells its listeners, once, when it is done. */
class ObservableFuture : java.util.concurrent.CompletableFuture<Any?>() {
    fun set(value: Any?) = complete(value)

    fun setException(t: Throwable) = completeExceptionally(t)

    fun addListener(listener: FutureListener) {
        whenComplete { _, _ -> listener.onFutureDone(this) }
    }
}
