package futures

import listeners.FutureListener
import java.util.concurrent.Executor
import java.util.concurrent.Future

/** A future that tells its listeners, each on its executor, when it completes. */
interface ResultFuture : Future<Any?> {
    fun addListener(listener: FutureListener, executor: Executor)
}
