/*
 * Completer only carries the ObservableFuture it settles; CompleterResolver.setCallback receives
 * that completer and may return any value, null included.
 */
package futures

import concurrent.ObservableFuture

/** The completer of a new future, handed to whoever finishes the work. */
class Completer(@JvmField val future: ObservableFuture)

/** Given the completer of a new future; returns a tag describing it. */
interface CompleterResolver {
    fun setCallback(completer: Completer): Any?
}
