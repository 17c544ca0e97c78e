/*
 * Sends every block to a fixed pool of daemon threads, one per processor with at least two, and
 * ignores the context. Daemon workers do not keep the JVM alive.
 */
package scheduling

import coroutines.TaskDispatcher
import execution.ExecutionContext
import java.util.concurrent.Executors

/** The default dispatcher: a pool of daemon threads. */
class DefaultPool : TaskDispatcher() {
    private val pool = Executors.newFixedThreadPool(maxOf(2, Runtime.getRuntime().availableProcessors())) {
        Thread(it, "DefaultPool-worker").apply { isDaemon = true }
    }

    override fun dispatch(context: ExecutionContext, block: Runnable) = pool.execute(block)
}
