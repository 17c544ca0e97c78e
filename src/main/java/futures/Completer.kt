package futures

import concurrent.ObservableFuture

/** Completes its future once, with a value, a failure or a cancellation. */
class Completer(private val future: ObservableFuture) {
    fun set(value: Any?) = future.set(value)

    fun setException(t: Throwable) = future.setException(t)

    fun setCancelled() = future.cancel(false)
}

/** Given the completer of a new future; returns a tag describing it. */
interface CompleterResolver {
    fun setCallback(completer: Completer): Any?
}
