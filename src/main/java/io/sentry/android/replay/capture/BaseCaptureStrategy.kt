package io.sentry.android.replay.capture

import io.sentry.protocol.SentryId

/** A replay capture strategy with its replay id; `s` names its stored properties. */
open class BaseCaptureStrategy {
    private val replayId = SentryId()

    fun h(): SentryId = replayId

    companion object {
        @JvmField
        val s = arrayOf("currentReplayId", "segmentTimestamp", "screenAtStart")
    }
}

/** The buffer strategy. */
class BufferCaptureStrategy : BaseCaptureStrategy()

/** The session strategy; `m` holds its stored properties. */
class SessionCaptureStrategy : BaseCaptureStrategy() {
    @JvmField val m = StoredValues()
}

/** Property values stored by name. */
class StoredValues {
    @JvmField val values = HashMap<String, Any?>()

    fun b(property: String, value: Any?) {
        values[property] = value
    }
}
