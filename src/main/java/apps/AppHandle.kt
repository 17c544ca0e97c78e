package apps

/** A named app, registered by initialize and found again by name. */
class AppHandle private constructor(val name: String) {
    companion object {
        private val apps = java.util.concurrent.ConcurrentHashMap<String, AppHandle>()

        @JvmStatic
        fun initialize(name: String): AppHandle = apps.computeIfAbsent(name) { AppHandle(it) }

        @JvmStatic
        fun getInstance(name: String): AppHandle = apps[name] ?: throw IllegalStateException("App $name doesn't exist.")
    }
}
