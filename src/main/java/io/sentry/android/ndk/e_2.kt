package io.sentry.android.ndk

import io.sentry.E0_2
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.protocol.D_2
import java.io.StringWriter
import java.util.Locale

/** Copies scope changes to the native scope, as strings. */
class e_2(@JvmField val options: SentryOptions) {
    @JvmField val scope = NativeScope()

    companion object {
        private fun guard(o: e_2, block: () -> Unit) = try {
            block()
        } catch (t: Throwable) {
            o.options.logger.log(SentryLevel.ERROR, "Scope sync has an error.", t)
        }

        @JvmStatic
        fun o(o: e_2, crumb: io.sentry.e_2) = guard(o) {
            val data = StringWriter().also { E0_2(it).o(o.options.logger, crumb.e) }.toString()
            o.scope.addBreadcrumb(crumb.C?.name?.lowercase(Locale.ROOT), crumb.c, crumb.f, crumb.d, E0_2.isoDate(crumb.a()), data)
        }

        @JvmStatic
        fun n(o: e_2, user: D_2) = guard(o) { o.scope.setUser(user.id, user.email, user.ipAddress, user.username) }
    }
}
