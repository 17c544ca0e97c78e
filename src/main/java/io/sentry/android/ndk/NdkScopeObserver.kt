/*
 * Mirrors breadcrumbs and user details into a native scope, passing levels, timestamps and data as
 * strings. Each static entry point runs inside guard, which logs any Throwable at ERROR instead of
 * letting it escape.
 */
package io.sentry.android.ndk

import io.sentry.ObjectWriter
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.protocol.User
import java.io.StringWriter
import java.util.Locale

/** Copies scope changes to the native scope, as strings. */
class NdkScopeObserver(@JvmField val options: SentryOptions) {
    @JvmField val scope = NativeScope()

    companion object {
        private fun guard(o: NdkScopeObserver, block: () -> Unit) = try {
            block()
        } catch (t: Throwable) {
            o.options.logger.log(SentryLevel.ERROR, "Scope sync has an error.", t)
        }

        @JvmStatic
        fun addBreadcrumb(o: NdkScopeObserver, crumb: io.sentry.Breadcrumb) = guard(o) {
            // Serializes crumb.data through ObjectWriter into a string, using the options' logger,
            // before the native call.
            val data = StringWriter().also { ObjectWriter(it).value(o.options.logger, crumb.data) }.toString()
            // A null level passes null; otherwise its enum name is lowercased with Locale.ROOT, so
            // ERROR becomes error in every locale.
            o.scope.addBreadcrumb(crumb.level?.name?.lowercase(Locale.ROOT), crumb.message, crumb.category, crumb.type, ObjectWriter.isoDate(crumb.getTimestamp()), data)
        }

        @JvmStatic
        fun setUser(o: NdkScopeObserver, user: User) = guard(o) { o.scope.setUser(user.id, user.email, user.ipAddress, user.username) }
    }
}
