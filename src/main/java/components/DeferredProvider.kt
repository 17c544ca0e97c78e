/*
 * get forwards to the volatile delegate, which answers null through EMPTY until another provider
 * is assigned; the default handler does nothing.
 */
package components

import deferred.DeferredHandler
import inject.ValueProvider

/** A provider whose delegate is provided later, once; until then it gives null. */
class DeferredProvider : ValueProvider {
    @Volatile @JvmField var delegate: ValueProvider = EMPTY
    @JvmField var handler: DeferredHandler? = DeferredHandler {}

    override fun get(): Any? = delegate.get()

    companion object {
        @JvmField val EMPTY = ValueProvider { null }
    }
}
