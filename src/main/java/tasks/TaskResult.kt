/*
 * error takes a nullable Exception, not just any Throwable.
 */
package tasks

/** Where a job's outcome goes: a value, or an exception (null for a cancelled job). */
interface TaskResult {
    fun success(result: Any?)

    fun error(e: Exception?)
}
