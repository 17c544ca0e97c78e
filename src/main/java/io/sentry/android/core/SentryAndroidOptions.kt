/*
 * Extends the shared SDK options with an Android outbox directory path, null until set.
 */
package io.sentry.android.core

import io.sentry.SentryOptions

/** Options on Android: adds the outbox directory. */
class SentryAndroidOptions : SentryOptions() {
    var outboxPath: String? = null
}
