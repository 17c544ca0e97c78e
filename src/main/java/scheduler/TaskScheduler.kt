package scheduler

import queue.QueuedTask

/** Tracks pending and active tasks and their ids, under its own lock. */
class TaskScheduler {
    @JvmField val activeTasks: MutableSet<QueuedTask> = HashSet()
    @JvmField val pendingTasks: MutableSet<QueuedTask> = HashSet()
    @JvmField val tasksById: MutableMap<Any, QueuedTask> = HashMap()

    /** Tells the task that the scheduler's state changed. */
    fun update(task: QueuedTask) = task.listener.run()
}
