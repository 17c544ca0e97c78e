/*
 * Each new state registers itself in a shared concurrent map by key, replacing any earlier state
 * under that key. shutdown flips a volatile flag, and a second call throws IllegalStateException.
 */
package plugin

import java.util.concurrent.ConcurrentHashMap

/** A plugin's state; it registers itself in instances under its key and can be shut down once. */
class PluginState(key: String) {
    @Volatile private var shutDown = false

    init {
        instances[key] = this
    }

    fun shutdown() {
        check(!shutDown) { "Already shut down." }
        shutDown = true
    }

    companion object {
        @JvmField val instances: MutableMap<String, PluginState> = ConcurrentHashMap()
    }
}
