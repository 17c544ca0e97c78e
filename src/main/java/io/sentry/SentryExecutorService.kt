package io.sentry

import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit

/** An executor that closes with a bounded wait, interrupting what still runs after it. */
class SentryExecutorService(private val s: ExecutorService) {
    fun b(timeoutMillis: Long) {
        s.shutdown()
        try {
            if (!s.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS)) s.shutdownNow()
        } catch (e: InterruptedException) {
            s.shutdownNow()
            Thread.currentThread().interrupt()
        }
    }
}
