/*
 * Builds a breadcrumb with a message, category, level and one data entry, writes it as JSON into a
 * StringWriter and prints it, then prints what two static helpers return for a camel-case name and
 * a version string.
 */
package example

import io.sentry.ObjectWriter
import io.sentry.Breadcrumb
import io.sentry.SentryLevel
import java.io.StringWriter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Calls a few jobs the way a caller would and prints what they give. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val crumb = Breadcrumb(0L)
        crumb.message = "Button pressed"
        crumb.category = "ui.click"
        crumb.level = SentryLevel.INFO
        crumb.setData("checkout", "screen")
        val out = StringWriter()
        crumb.serialize(ObjectWriter(out), null)
        println("breadcrumb: $out")
        println("constant name: " + io.sentry.StaticHelpers.toUpperSnakeCase("isSpeakerphoneOn"))
        println("version: " + io.sentry.hints.SharedCallbacks.parseVersion("1.2.3-beta"))
    }
}
