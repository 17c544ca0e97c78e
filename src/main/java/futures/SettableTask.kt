/*
 * Each run() builds a fresh TaskDispatcher from this future and its callable, then calls that
 * dispatcher's run() directly.
 */
package futures

import app.tasks.TaskDispatcher
import java.util.concurrent.Callable
import java.util.concurrent.RunnableFuture

/** A future whose run() computes the callable into it, unless it was cancelled first. */
class SettableTask(private val callable: Callable<*>) : BaseFuture(), RunnableFuture<Any?> {
    override fun run() = TaskDispatcher(this, callable, 16).run()
}
