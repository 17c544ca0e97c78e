// Stand-in for Firebase's AnalyticsConnectorRegistrar: its component lambda builds the connector for the container's Context.
package com.google.firebase.analytics.connector.internal

import android.content.Context
import com.google.firebase.analytics.connector.AnalyticsConnector
import container.ComponentContainer

object AnalyticsConnectorRegistrar {
    @JvmStatic
    fun `_lambda$getComponents$0`(container: ComponentContainer): Any = AnalyticsConnector.getInstance(container.get(Context::class.java)!!)
}
