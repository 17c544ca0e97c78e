package flow

import execution.ExecutionContext
import execution.Resumable

/** A continuation that gives its block another context and forwards the result to uCont. */
class ContextFrame(private val uCont: Resumable, override val context: ExecutionContext) : Resumable {
    override fun resumeWith(result: Result<Any?>) = uCont.resumeWith(result)
}
