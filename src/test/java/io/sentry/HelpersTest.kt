package io.sentry

import android.util.Log
import io.sentry.android.core.ApplyScopeData
import io.sentry.hints.Backfillable
import io.sentry.hints.Cached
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
        val a = StaticHelpers.A { Thread.sleep(50); ++n }
        val got = java.util.Vector<Any>()
        List(2) { kotlin.concurrent.thread { got.add(a.value) } }.forEach { it.join() }
        val z = StaticHelpers.z { ++n }
        assertEquals(listOf(1, 1, false, 2, 2, true), got + listOf(z.isInitialized, z.value, z.value, z.isInitialized))
    }

    @Test
    fun logSwitch() {
        config.LogConfig.enabled = true
        StaticHelpers.B("shown")
        config.LogConfig.enabled = false
        StaticHelpers.B("x")
        assertEquals(listOf(Log.INFO to "shown"), logs("flutter_image_compress"))
    }

    @Test
    fun hints() {
        val x = StaticHelpers.j("x")
        val got = mutableListOf<Any?>()
        listOf(x, StaticHelpers.j(1)).forEach { StaticHelpers.D(it, String::class.java) { v -> got.add(v) } }
        assertEquals(listOf("x", null, true, false, "x"), listOf(StaticHelpers.p(x), StaticHelpers.p(Hint()), StaticHelpers.s(x, CharSequence::class.java), StaticHelpers.s(x, Integer::class.java)) + got)
        assertEquals(listOf(true, true, false, false), listOf(Hint(), StaticHelpers.j(object : Cached, ApplyScopeData {}), StaticHelpers.j(object : Cached {}), StaticHelpers.j(object : Backfillable {})).map(StaticHelpers::F))
        assertEquals(listOf(true, false, false), listOf(true, "true", null).map { StaticHelpers.u(Hint().apply { if (it != null) set(it, "sentry:isFromHybridSdk") }) })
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
        StaticHelpers.E(b, im)
        assertEquals(listOf(listOf(null), null, "b"), listOf(send(rs), im.get(7), im.get(8)))
        assertEquals(listOf(listOf(null), null), listOf(send("clear"), im.get(8)))
        StaticHelpers.E(b, object : webview.InstanceManagerApi {
            override fun removeStrongReference(identifier: Long) = throw IllegalStateException("boom")
            override fun clear() {}
        })
        assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: boom"), (send(rs) as List<*>).take(2))
        StaticHelpers.E(b, null)
        assertEquals(listOf(null, null), listOf("clear", rs).map(::send))
    }

    @Test
    fun castsAndArity() {
        val m = HashMap<Any, Any>()
        val ro = object : HashMap<Any, Any>(), markers.ReadOnlyMarker {}
        val f2 = { a: Any?, _: Any? -> a }
        assertEquals(listOf(true, true, false), listOf(m === StaticHelpers.e(m)) + listOf(2, 1).map { StaticHelpers.v(it, f2) })
        assertEquals(
            listOf("java.lang.Integer cannot be cast to java.lang.String", "${ro.javaClass.name} cannot be cast to kotlin.collections.MutableMap", "${f2.javaClass.name} cannot be cast to kotlin.jvm.functions.Function1"),
            listOf({ StaticHelpers.G(5, "java.lang.String") }, { StaticHelpers.e(ro) }, { StaticHelpers.g(1, f2) }).map { fails<ClassCastException>(it) },
        )
    }

    @Test
    fun upperSnake() = assertEquals("IS_SPEAKERPHONE_ON", StaticHelpers.H("isSpeakerphoneOn"))

    @Test
    fun audioSettings() {
        val args = mutableMapOf("isSpeakerphoneOn" to true, "stayAwake" to false, "contentType" to 2, "usageType" to 1, "audioFocus" to 3, "audioMode" to 0)
        val call = messaging.MethodRequest("m", args)
        assertEquals(audio.AudioSettings(2, 1, 3, true, false, 0), StaticHelpers.d(call))
        args.remove("usageType")
        assertEquals("usageType is required", fails<IllegalStateException> { StaticHelpers.d(call) })
    }

    @Test
    fun runtimeLogs() {
        assertEquals(listOf("TRuntime.SchedulerConfig", "TRuntime.SchedulerConfi"), listOf(35, 25).map { atSdk(it) { StaticHelpers.q("SchedulerConfig") } })
        StaticHelpers.l("Up", "failed", RuntimeException())
        StaticHelpers.k("Up", "Up %s", "a")
        ShadowLog.setLoggable("TRuntime.Up", Log.DEBUG)
        StaticHelpers.k("Up", "Up %s", "b")
        assertEquals(listOf(Log.ERROR to "failed", Log.DEBUG to "Up b"), logs("TRuntime.Up"))
    }

    @Test
    fun probeResult() {
        val r = StaticHelpers.n("""{"streams":[{"index":0},7,{"index":1}],"chapters":[{"id":0}]}""")
        assertEquals(listOf(0, 1, 9, 9, 5, 19), r.streams.map { it.json.getInt("index") } + r.streams.map { it.kind } + r.chapters.map { it.kind } + r.kind)
        assertEquals(0, StaticHelpers.n("{}").run { streams.size + chapters.size })
        fails<org.json.JSONException> { StaticHelpers.n("[") }
    }

    @Test
    fun randomEmoji() = assertEquals(setOf("\ud83d\udc77\u200d\u2640\ufe0f", "\ud83d\udc77\u200d\u2642\ufe0f"), List(200) { StaticHelpers.r() }.toSet())

    @Test
    fun features() {
        val ctx = org.robolectric.RuntimeEnvironment.getApplication()
        val w = listOf("DATA_DIRECTORY_SUFFIX", "DIRECTORY_BASE_PATHS").map { StaticHelpers.w(ctx, "STARTUP_FEATURE_SET_$it") }
        assertEquals(listOf(true, false, false, true, false), listOf("VISUAL_STATE_CALLBACK", "WEB_MESSAGE_LISTENER").map(StaticHelpers::t) + atSdk(22) { StaticHelpers.t("VISUAL_STATE_CALLBACK") } + w)
        assertEquals(List(2) { "Unknown feature NOPE" }, listOf({ StaticHelpers.t("NOPE") }, { StaticHelpers.w(ctx, "NOPE") }).map { fails<RuntimeException>(it) })
    }

    @Test
    fun progressionAndRate() {
        assertEquals(listOf(9, 1), listOf(StaticHelpers.o(0, 10, 3), StaticHelpers.o(10, 0, -3)))
        fails<IllegalArgumentException> { StaticHelpers.o(0, 10, 0) }
        assertEquals(listOf(true, false, true, false, false), listOf(null to true, null to false, 1.0 to false, 1.01 to true, Double.NaN to true).map { StaticHelpers.x(it.first, it.second) })
    }
}
