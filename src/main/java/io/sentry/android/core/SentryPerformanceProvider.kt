/*
 * As a content provider, its onCreate starts the app-start and SDK-init spans of the shared
 * AppStartMetrics, then registers activity callbacks on the application and keeps both references.
 * The data methods below do nothing.
 */
package io.sentry.android.core

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import io.sentry.android.core.performance.AppStartMetrics

/** Starts the app-start spans as the app starts and watches its activities. */
class SentryPerformanceProvider : ContentProvider() {
    @JvmField var app: Application? = null
    @JvmField var activityCallbacks: Application.ActivityLifecycleCallbacks? = null

    /**
     * Synchronized on the provider so app and activityCallbacks are set together; returning true
     * reports the provider as loaded.
     */
    override fun onCreate() = synchronized(this) {
        AppStartMetrics.getInstance().appStartSpan.start()
        AppStartMetrics.getInstance().sdkInitSpan.start()
        // Throws if context is null or the application context is not an Application.
        val app = context!!.applicationContext as Application
        this.app = app
        activityCallbacks = PerformanceActivityCallbacks(this).also(app::registerActivityLifecycleCallbacks)
        true
    }

    /**
     * Queries and inserts return null and deletes and updates report 0 rows, so the provider
     * exposes no data.
     */
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(u: Uri) = null
    override fun insert(u: Uri, v: ContentValues?) = null
    override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
    override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}
