package io.sentry.android.replay.capture

import io.sentry.protocol.t_2

/** A replay capture strategy with its replay id; `s` names its stored properties. */
open class g_2 {
    private val replayId = t_2()

    fun h(): t_2 = replayId

    companion object {
        @JvmField
        val s = arrayOf("currentReplayId", "segmentTimestamp", "screenAtStart")
    }
}

/** The buffer strategy. */
class j_2 : g_2()

/** The session strategy; `m` holds its stored properties. */
class r_2 : g_2() {
    @JvmField val m = StoredValues()
}

/** Property values stored by name. */
class StoredValues {
    @JvmField val values = HashMap<String, Any?>()

    fun b(property: String, value: Any?) {
        values[property] = value
    }
}
