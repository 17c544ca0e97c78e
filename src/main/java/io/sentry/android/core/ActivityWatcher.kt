/*
 * Records the name of the latest lifecycle callback and a running count of started activities,
 * which subclasses inherit just by being registered with an Application.
 */
package io.sentry.android.core

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Activity lifecycle callbacks that record the latest event and how many activities are started. */
open class ActivityWatcher : Application.ActivityLifecycleCallbacks {
    @JvmField var event: String? = null
    /**
     * Not clamped; it is zero again once every started activity has stopped.
     */
    @JvmField var started = 0

    /**
     * Every callback sets event, but only started and stopped change the count, so two starts and
     * one stop leave started at 1.
     */
    private fun on(e: String, n: Int = 0) {
        event = e
        started += n
    }

    override fun onActivityCreated(a: Activity, b: Bundle?) = on("created")
    override fun onActivityStarted(a: Activity) = on("started", 1)
    override fun onActivityResumed(a: Activity) = on("resumed")
    override fun onActivityPaused(a: Activity) = on("paused")
    override fun onActivityStopped(a: Activity) = on("stopped", -1)
    override fun onActivitySaveInstanceState(a: Activity, b: Bundle) = on("saved")
    override fun onActivityDestroyed(a: Activity) = on("destroyed")
}
