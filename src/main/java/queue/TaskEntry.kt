/*
 * Pairs a step's action and id with a volatile status holder. TaskStatus.isActive relies on
 * constant order, so any state declared before SUCCEEDED counts as active.
 */
package queue

/** A step of a queued task: its action, its status holder and its id. */
class TaskEntry(@JvmField val action: Runnable, @JvmField val holder: StatusHolder?, private val id: Any?) {
    fun id() = id
}

/** Holds a task's current status. */
class StatusHolder(@Volatile @JvmField var status: TaskStatus)

/** The states of a queued task; the first two are active. */
enum class TaskStatus {
    PENDING, RUNNING, SUCCEEDED, FAILED;

    fun isActive() = this < SUCCEEDED
}
