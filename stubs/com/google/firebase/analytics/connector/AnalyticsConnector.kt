// Stand-in for Firebase's AnalyticsConnector: one connector per process, bound to the app's context.
package com.google.firebase.analytics.connector

import android.content.Context

/**
 * A class holding the application context here; Firebase's AnalyticsConnector is an interface
 * without one.
 */
class AnalyticsConnector private constructor(val context: Context) {
    companion object {
        private var instance: AnalyticsConnector? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context) = instance ?: AnalyticsConnector(context.applicationContext).also { instance = it }
    }
}
