package plugin

import java.util.concurrent.ConcurrentHashMap

/** A plugin's state under a key; it registers itself in instances and can be shut down once. */
class PluginState(key: String) {
    @Volatile
    private var shutDown = false

    init {
        instances[key] = this
    }

    fun shutdown() {
        check(!shutDown) { "The plugin state is already shut down." }
        shutDown = true
    }

    companion object {
        @JvmField
        val instances: MutableMap<String, PluginState> = ConcurrentHashMap()
    }
}
