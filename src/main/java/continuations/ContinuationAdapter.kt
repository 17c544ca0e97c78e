package continuations

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

/** Passes a finished task's outcome on for its owner (kind 25: a factor resolver's sign-in). */
class ContinuationAdapter(val owner: Any, val kind: Int) : Continuation<Any?, Task<Any?>> {
    override fun then(task: Task<Any?>): Task<Any?> = TaskCompletionSource<Any?>().apply {
        if (task.isSuccessful) setResult(task.result) else setException(task.exception!!)
    }.task
}
