package io.sentry.android.ndk

/** The native side's scope, as the native library exposes it. */
interface NativeScope {
    fun addBreadcrumb(level: String?, message: String?, category: String?, type: String?, timestamp: String, data: String)

    fun setUser(id: String?, email: String?, ipAddress: String?, username: String?)
}
