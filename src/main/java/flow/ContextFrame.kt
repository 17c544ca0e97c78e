/*
 * Forwards every resume unchanged to the wrapped continuation, while reporting a different context
 * to readers.
 */
package flow

import execution.ExecutionContext
import execution.Resumable

/** A continuation with another context. */
class ContextFrame(private val uCont: Resumable, override val context: ExecutionContext) : Resumable {
    override fun resumeWith(result: Result<Any?>) = uCont.resumeWith(result)
}
