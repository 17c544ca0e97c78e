/*
 * close() stops new submissions with shutdown(), then waits up to timeoutMillis. It calls
 * shutdownNow() when tasks outlast the wait or when the waiting thread is interrupted, so a
 * timeout of 0 interrupts anything not already finished.
 */
package io.sentry

import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/** An executor that closes with a bounded wait, interrupting what still runs after it. */
class SentryExecutorService(private val executorService: ExecutorService) {
    fun close(timeoutMillis: Long) {
        executorService.shutdown()
        try {
            if (!executorService.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS)) executorService.shutdownNow()
        } catch (e: InterruptedException) {
            executorService.shutdownNow()
            // Restoring the flag keeps the interrupt visible to the caller after this catch
            // consumed it.
            Thread.currentThread().interrupt()
        }
    }
}
