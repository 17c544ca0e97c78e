/*
 * Holds a scheduler's pending and active tasks and an id index in plain hash collections. update
 * runs the task's listener on the calling thread.
 */
package scheduler

import queue.QueuedTask

/** Pending and active tasks and their ids, guarded by the scheduler; update() tells a task of a change. */
class TaskScheduler {
    @JvmField val activeTasks: MutableSet<QueuedTask> = HashSet()
    @JvmField val pendingTasks: MutableSet<QueuedTask> = HashSet()
    @JvmField val tasksById: MutableMap<Any, QueuedTask> = HashMap()

    fun update(task: QueuedTask) = task.listener.run()
}
