package io.sentry

import android.util.Log
import io.sentry.android.core.D_2
import io.sentry.hints.b_2
import io.sentry.hints.d_2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    private fun sdk(n: Int) = org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION::class.java, "SDK_INT", n)

    private fun <T> atSdk(n: Int, f: () -> T): T = try { sdk(n); f() } finally { sdk(35) }

    private inline fun <reified T : Throwable> fails(noinline f: () -> Any?) = assertThrows(T::class.java) { f() }.message

    private fun logs(t: String) = ShadowLog.getLogsForTag(t).map { it.type to it.msg }

    @Test
    fun lazies() {
        var n = 0
        val a = d2_2.A { Thread.sleep(50); ++n }
        val got = java.util.Vector<Any>()
        List(2) { kotlin.concurrent.thread { got.add(a.value) } }.forEach { it.join() }
        val z = d2_2.z { ++n }
        assertEquals(listOf(1, 1, false, 2, 2, true), got + listOf(z.isInitialized, z.value, z.value, z.isInitialized))
    }

    @Test
    fun logSwitch() {
        config.LogConfig.enabled = true
        d2_2.B("shown")
        config.LogConfig.enabled = false
        d2_2.B("x")
        assertEquals(listOf(Log.INFO to "shown"), logs("flutter_image_compress"))
    }

    @Test
    fun hints() {
        val x = d2_2.j("x")
        val got = mutableListOf<Any?>()
        listOf(x, d2_2.j(1)).forEach { d2_2.D(it, String::class.java) { v -> got.add(v) } }
        assertEquals(listOf("x", null, true, false, "x"), listOf(d2_2.p(x), d2_2.p(z_2()), d2_2.s(x, CharSequence::class.java), d2_2.s(x, Integer::class.java)) + got)
        assertEquals(listOf(true, true, false, false), listOf(z_2(), d2_2.j(object : d_2, D_2 {}), d2_2.j(object : d_2 {}), d2_2.j(object : b_2 {})).map(d2_2::F))
        assertEquals(listOf(true, false, false), listOf(true, "true", null).map { d2_2.u(z_2().apply { if (it != null) c(it, "sentry:isFromHybridSdk") }) })
    }

    @Test
    fun instanceManagerChannels() {
        val b = messaging.LocalBridge()
        val c = messaging.StandardCodec()
        val rs = "removeStrongReference"
        fun send(m: String): Any? {
            var r: Any? = 0
            b.send("dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.$m", c.encodeMessage(listOf(7L))) { r = c.decodeMessage(it) }
            return r
        }
        val im = webview.InstanceManager().apply { add(7, "a"); add(8, "b") }
        d2_2.E(b, im)
        assertEquals(listOf(listOf(null), null, "b"), listOf(send(rs), im.get(7), im.get(8)))
        assertEquals(listOf(listOf(null), null), listOf(send("clear"), im.get(8)))
        d2_2.E(b, object : webview.InstanceManagerApi {
            override fun removeStrongReference(identifier: Long) = throw IllegalStateException("boom")
            override fun clear() {}
        })
        assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: boom"), (send(rs) as List<*>).take(2))
        d2_2.E(b, null)
        assertEquals(listOf(null, null), listOf("clear", rs).map(::send))
    }

    @Test
    fun castsAndArity() {
        val m = HashMap<Any, Any>()
        val ro = object : HashMap<Any, Any>(), markers.ReadOnlyMarker {}
        val f2 = { a: Any?, _: Any? -> a }
        assertEquals(listOf(true, true, false), listOf(m === d2_2.e(m)) + listOf(2, 1).map { d2_2.v(it, f2) })
        assertEquals(
            listOf("java.lang.Integer cannot be cast to java.lang.String", "${ro.javaClass.name} cannot be cast to kotlin.collections.MutableMap", "${f2.javaClass.name} cannot be cast to kotlin.jvm.functions.Function1"),
            listOf({ d2_2.G(5, "java.lang.String") }, { d2_2.e(ro) }, { d2_2.g(1, f2) }).map { fails<ClassCastException>(it) },
        )
    }

    @Test
    fun upperSnake() = assertEquals("IS_SPEAKERPHONE_ON", d2_2.H("isSpeakerphoneOn"))

    @Test
    fun audioSettings() {
        val args = mutableMapOf("isSpeakerphoneOn" to true, "stayAwake" to false, "contentType" to 2, "usageType" to 1, "audioFocus" to 3, "audioMode" to 0)
        val call = messaging.MethodRequest("m", args)
        assertEquals(audio.AudioSettings(2, 1, 3, true, false, 0), d2_2.d(call))
        args.remove("usageType")
        assertEquals("usageType is required", fails<IllegalStateException> { d2_2.d(call) })
    }

    @Test
    fun runtimeLogs() {
        assertEquals(listOf("TRuntime.SchedulerConfig", "TRuntime.SchedulerConfi"), listOf(35, 25).map { atSdk(it) { d2_2.q("SchedulerConfig") } })
        d2_2.l("Up", "failed", RuntimeException())
        d2_2.k("Up", "Up %s", "a")
        ShadowLog.setLoggable("TRuntime.Up", Log.DEBUG)
        d2_2.k("Up", "Up %s", "b")
        assertEquals(listOf(Log.ERROR to "failed", Log.DEBUG to "Up b"), logs("TRuntime.Up"))
    }

    @Test
    fun probeResult() {
        val r = d2_2.n("""{"streams":[{"index":0},7,{"index":1}],"chapters":[{"id":0}]}""")
        assertEquals(listOf(0, 1, 9, 9, 5, 19), r.streams.map { it.json.getInt("index") } + r.streams.map { it.kind } + r.chapters.map { it.kind } + r.kind)
        assertEquals(0, d2_2.n("{}").run { streams.size + chapters.size })
        fails<org.json.JSONException> { d2_2.n("[") }
    }

    @Test
    fun randomEmoji() = assertEquals(setOf("\ud83d\udc77\u200d\u2640\ufe0f", "\ud83d\udc77\u200d\u2642\ufe0f"), List(200) { d2_2.r() }.toSet())

    @Test
    fun features() {
        val ctx = org.robolectric.RuntimeEnvironment.getApplication()
        val w = listOf("DATA_DIRECTORY_SUFFIX", "DIRECTORY_BASE_PATHS").map { d2_2.w(ctx, "STARTUP_FEATURE_SET_$it") }
        assertEquals(listOf(true, false, false, true, false), listOf("VISUAL_STATE_CALLBACK", "WEB_MESSAGE_LISTENER").map(d2_2::t) + atSdk(22) { d2_2.t("VISUAL_STATE_CALLBACK") } + w)
        assertEquals(List(2) { "Unknown feature NOPE" }, listOf({ d2_2.t("NOPE") }, { d2_2.w(ctx, "NOPE") }).map { fails<RuntimeException>(it) })
    }

    @Test
    fun progressionAndRate() {
        assertEquals(listOf(9, 1), listOf(d2_2.o(0, 10, 3), d2_2.o(10, 0, -3)))
        fails<IllegalArgumentException> { d2_2.o(0, 10, 0) }
        assertEquals(listOf(true, false, true, false, false), listOf(null to true, null to false, 1.0 to false, 1.01 to true, Double.NaN to true).map { d2_2.x(it.first, it.second) })
    }
}
