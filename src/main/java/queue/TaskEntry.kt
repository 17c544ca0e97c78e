package queue

/** A step of a queued task: its action, its status holder and its id. */
class TaskEntry(@JvmField val action: Runnable, @JvmField val holder: StatusHolder?, private val id: Any?) {
    fun id(): Any? = id
}

/** Holds a task's current status. */
class StatusHolder(@Volatile @JvmField var a: TaskStatus)

/** The states of a queued task; the first three are still active. */
enum class TaskStatus {
    PENDING, RUNNING, PAUSED, SUCCEEDED, FAILED, CANCELLED;

    fun isActive() = ordinal < SUCCEEDED.ordinal
}
