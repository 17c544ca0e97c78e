/*
 * Functional interface, so a lambda taking the completed ResultFuture can be passed.
 */
package listeners

import futures.ResultFuture

/** Is told when a future completes. */
fun interface FutureListener {
    fun onComplete(future: ResultFuture)
}
