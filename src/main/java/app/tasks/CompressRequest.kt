/*
 * Pairs a method call with its result sink; reply forwards one value as a success.
 */
package app.tasks

import messaging.MethodRequest
import tasks.TaskResult

/** A compress call and the sink that its one reply goes to. */
class CompressRequest(@JvmField val call: MethodRequest, private val result: TaskResult) {
    fun reply(value: Any?) = result.success(value)
}
