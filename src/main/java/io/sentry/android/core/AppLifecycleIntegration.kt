/*
 * Registers a new per-hub activity watcher with the application and keeps it in watcher.
 */
package io.sentry.android.core

import android.app.Application
import io.sentry.IHub

/** Watches the app's activities for a hub. */
class AppLifecycleIntegration(private val app: Application) {
    @JvmField var watcher: Watcher? = null

    fun register(scopes: IHub) {
        // Calling again registers a further watcher, and the field then holds only the newest one.
        watcher = Watcher(scopes).also(app::registerActivityLifecycleCallbacks)
    }

    /** The lifecycle watcher of one hub. */
    class Watcher(@JvmField val scopes: IHub) : ActivityWatcher()
}
