/*
 * Each capture strategy creates its own random SentryId when it is constructed and returns that
 * same id for its whole life. Only the session strategy also carries a name-to-value store.
 */
package io.sentry.android.replay.capture

import io.sentry.protocol.SentryId

/** A replay capture strategy with its replay id; `storedPropertyNames` names its stored properties. */
open class BaseCaptureStrategy {
    private val replayId = SentryId()

    fun currentReplayId(): SentryId = replayId

    companion object {
        @JvmField
        val storedPropertyNames = arrayOf("currentReplayId", "segmentTimestamp", "screenAtStart")
    }
}

/** The buffer strategy. */
class BufferCaptureStrategy : BaseCaptureStrategy()

/** The session strategy; `storedValues` holds its stored properties. */
class SessionCaptureStrategy : BaseCaptureStrategy() {
    @JvmField val storedValues = StoredValues()
}

/** Property values stored by name. */
class StoredValues {
    @JvmField val values = HashMap<String, Any?>()

    /**
     * A repeated name replaces the earlier value, and null is kept as a value.
     */
    fun set(property: String, value: Any?) {
        values[property] = value
    }
}
