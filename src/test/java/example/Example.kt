package example

import io.sentry.E0_2
import io.sentry.e_2
import io.sentry.t1_2
import java.io.StringWriter
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Calls a few jobs the way a caller would and prints what they give. */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val crumb = e_2(0L)
        crumb.c = "Button pressed"
        crumb.f = "ui.click"
        crumb.C = t1_2.INFO
        crumb.b("checkout", "screen")
        val out = StringWriter()
        crumb.serialize(E0_2(out), null)
        println("breadcrumb: $out")
        println("constant name: " + io.sentry.d2_2.H("isSpeakerphoneOn"))
        println("version: " + io.sentry.hints.i_2.z("1.2.3-beta"))
    }
}
