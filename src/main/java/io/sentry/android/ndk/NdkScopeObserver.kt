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
        fun o(o: NdkScopeObserver, crumb: io.sentry.Breadcrumb) = guard(o) {
            val data = StringWriter().also { ObjectWriter(it).o(o.options.logger, crumb.e) }.toString()
            o.scope.addBreadcrumb(crumb.C?.name?.lowercase(Locale.ROOT), crumb.c, crumb.f, crumb.d, ObjectWriter.isoDate(crumb.a()), data)
        }

        @JvmStatic
        fun n(o: NdkScopeObserver, user: User) = guard(o) { o.scope.setUser(user.id, user.email, user.ipAddress, user.username) }
    }
}
