package app.dispatch

import com.google.android.gms.tasks.TaskCompletionSource

/** A pending signal: a waiter observes `source.task`, which completes once. */
class PendingCompletion(val source: TaskCompletionSource<Any?> = TaskCompletionSource())
