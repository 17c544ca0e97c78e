package executors

import android.os.StrictMode
import app.tasks.TaskDispatcher
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicLong

/** Makes threads that run at the given priority and StrictMode thread policy. */
class PriorityThreadFactory(@JvmField val priority: Int, @JvmField val threadPolicy: StrictMode.ThreadPolicy?, private val prefix: String) : ThreadFactory {
    private val count = AtomicLong()

    override fun newThread(r: Runnable) = Thread(TaskDispatcher(this, r, 5), prefix + count.getAndIncrement())
}
