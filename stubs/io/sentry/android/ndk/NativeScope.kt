// Stand-in for the native library's scope: keeps the user and the breadcrumbs it is handed, as strings.
package io.sentry.android.ndk

/** The native side's scope. */
class NativeScope {
    /** The user last set: id, email, ip address, username. */
    var user: List<String?>? = null
        private set

    /** The breadcrumbs in the order received: level, message, category, type, timestamp, data. */
    val breadcrumbs = mutableListOf<List<String?>>()

    /**
     * Only recorded here, while Sentry's own class passes the breadcrumb on to the native SDK.
     */
    fun addBreadcrumb(level: String?, message: String?, category: String?, type: String?, timestamp: String, data: String) {
        breadcrumbs += listOf(level, message, category, type, timestamp, data)
    }

    fun setUser(id: String?, email: String?, ipAddress: String?, username: String?) {
        user = listOf(id, email, ipAddress, username)
    }
}
