/*
 * Defaults to a fresh random UUID without dashes; toString returns only that value.
 */
package io.sentry.protocol

import java.util.UUID

/** A trace or replay id: 32 random lowercase hex chars. */
data class SentryId(val value: String = UUID.randomUUID().toString().replace("-", "")) {
    override fun toString() = value
}
