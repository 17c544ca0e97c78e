/*
 * The volatile entry lets one thread replace it while other threads read the latest value.
 */
package queue

/** A queued task: the entry it last applied and the listener told of its changes. */
class QueuedTask(@JvmField val listener: Runnable) {
    @Volatile @JvmField var entry: TaskEntry? = null
}
