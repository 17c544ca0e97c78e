/*
 * Defines the context type that jobs and dispatchers combine. plus lets elements on the right
 * replace same-key ones on the left, so each key occurs once; EmptyContext is the identity, and
 * CombinedContext keeps distinct-key elements in a list searched in order.
 */
package execution

import coroutines.TaskDispatcher
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key

/** A coroutine context of this runtime. */
interface ExecutionContext : CoroutineContext {
    override operator fun plus(context: CoroutineContext): ExecutionContext {
        if (context === EmptyContext) return this
        val added = context.fold(listOf<Element>()) { l, e -> l + e }
        val kept = fold(listOf<Element>()) { l, e -> if (added.any { it.key == e.key }) l else l + e }
        // E.g. [job A, dispatcher D] + job B keeps D, adds B and gives [D, B]; if nothing is kept
        // and the right side already is an ExecutionContext, it is returned unchanged.
        return if (kept.isEmpty() && context is ExecutionContext) context else CombinedContext(kept + added)
    }
}

/** The context with no elements. */
object EmptyContext : ExecutionContext {
    override fun <E : Element> get(key: Key<E>): E? = null
    override fun <R> fold(initial: R, operation: (R, Element) -> R) = initial
    override fun minusKey(key: Key<*>) = this
}

/** Elements with distinct keys. */
private class CombinedContext(private val elements: List<Element>) : ExecutionContext {
    override fun <E : Element> get(key: Key<E>) = elements.firstNotNullOfOrNull { it[key] }
    override fun <R> fold(initial: R, operation: (R, Element) -> R) = elements.fold(initial, operation)
    /**
     * Rebuilt through plus one element at a time, skipping the one with the key.
     */
    override fun minusKey(key: Key<*>) = fold<ExecutionContext>(EmptyContext) { c, e -> if (e.key == key) c else c + e }
}

/** The key of the context's dispatcher. */
@OptIn(ExperimentalStdlibApi::class)
object InterceptorKey : AbstractCoroutineContextKey<ContinuationInterceptor, TaskDispatcher>(ContinuationInterceptor, { it as? TaskDispatcher })

/** A continuation whose context is an ExecutionContext. */
interface Resumable : Continuation<Any?> {
    // Narrowing context lets runtime code read an ExecutionContext without casting.
    override val context: ExecutionContext
}
