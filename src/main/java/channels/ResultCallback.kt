package channels

import tasks.TaskResult

/** The sink a background job's results are delivered to. */
class ResultCallback(@JvmField val result: TaskResult)
