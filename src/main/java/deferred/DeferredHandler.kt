/*
 * Fun interface; DeferredProvider's default handler is an empty lambda that ignores the provider.
 */
package deferred

import inject.ValueProvider

/** Is handed a deferred value's provider once it is there. */
fun interface DeferredHandler {
    fun handle(provider: ValueProvider)
}
