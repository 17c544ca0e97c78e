/*
 * Returns the given task unchanged, so a continueWithTask chain resolves with exactly that task's
 * result or failure.
 */
package continuations

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task

/** Passes a finished task's outcome on for its owner (kind 25: a factor resolver's sign-in). */
class ContinuationAdapter(owner: Any, kind: Int) : Continuation<Any?, Task<Any?>> {
    override fun then(task: Task<Any?>): Task<Any?> = task
}
