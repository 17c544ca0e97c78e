/*
 * Checks a mix of StaticHelpers functions under Robolectric: lazy values, log switches and tags,
 * Sentry hints, message channels for an instance manager, cast and arity checks, parsing of call
 * arguments and JSON, and feature and numeric checks. sdk rewrites Build.VERSION.SDK_INT by
 * reflection, atSdk runs a body at a chosen level, fails returns the message of the expected
 * exception, and logs reads Robolectric's captured log for one tag as pairs of priority and
 * message.
 */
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

    /**
     * The reset runs in finally, so a body that fails still leaves SDK_INT at 35 for what follows.
     */
    private fun <T> atSdk(n: Int, f: () -> T): T = try { sdk(n); f() } finally { sdk(35) }

    private inline fun <reified T : Throwable> fails(noinline f: () -> Any?) = assertThrows(T::class.java) { f() }.message

    private fun logs(t: String) = ShadowLog.getLogsForTag(t).map { it.type to it.msg }

    @Test
    fun lazies() {
        var n = 0
        // Two threads read a at once and the 50 ms sleep widens the race; a synchronized lazy must
        // run its initializer once, so both threads get 1.
        val a = StaticHelpers.synchronizedLazy { Thread.sleep(50); ++n }
        val got = java.util.Vector<Any>()
        List(2) { kotlin.concurrent.thread { got.add(a.value) } }.forEach { it.join() }
        // The unsafe lazy stays uninitialized until first read, then initializes once: n goes to 2
        // and both reads give 2.
        val z = StaticHelpers.unsafeLazy { ++n }
        assertEquals(listOf(1, 1, false, 2, 2, true), got + listOf(z.isInitialized(), z.value, z.value, z.isInitialized()))
    }

    @Test
    fun logSwitch() {
        config.LogConfig.enabled = true
        StaticHelpers.logInfo("shown")
        config.LogConfig.enabled = false
        // Only the message logged while LogConfig.enabled is true may reach the
        // flutter_image_compress tag.
        StaticHelpers.logInfo("x")
        assertEquals(listOf(Log.INFO to "shown"), logs("flutter_image_compress"))
    }

    @Test
    fun hints() {
        val x = StaticHelpers.withTypeCheckHint("x")
        val got = mutableListOf<Any?>()
        // runIfHasType calls the action only for the hint holding a String, so got collects just
        // x.
        listOf(x, StaticHelpers.withTypeCheckHint(1)).forEach { StaticHelpers.runIfHasType(it, String::class.java) { v -> got.add(v) } }
        // hasType accepts a supertype, so the String hint matches CharSequence but not Integer; a
        // bare Hint has no type-check value.
        assertEquals(listOf("x", null, true, false, "x"), listOf(StaticHelpers.typeCheckHintOf(x), StaticHelpers.typeCheckHintOf(Hint()), StaticHelpers.hasType(x, CharSequence::class.java), StaticHelpers.hasType(x, Integer::class.java)) + got)
        // Scope data applies to a bare Hint and to a Cached hint that is also ApplyScopeData, but
        // not to a Cached or Backfillable hint alone.
        assertEquals(listOf(true, true, false, false), listOf(Hint(), StaticHelpers.withTypeCheckHint(object : Cached, ApplyScopeData {}), StaticHelpers.withTypeCheckHint(object : Cached {}), StaticHelpers.withTypeCheckHint(object : Backfillable {})).map(StaticHelpers::shouldApplyScopeData))
        // Only a Boolean true under sentry:isFromHybridSdk counts; the string true and a missing
        // entry do not.
        assertEquals(listOf(true, false, false), listOf(true, "true", null).map { StaticHelpers.isFromHybridSdk(Hint().apply { if (it != null) set(it, "sentry:isFromHybridSdk") }) })
    }

    @Test
    fun instanceManagerChannels() {
        val b = messaging.LocalBridge()
        val c = messaging.StandardCodec()
        val rs = "removeStrongReference"
        fun send(m: String): Any? {
            var r: Any? = 0
            // Every channel is sent identifier 7 as a one-element list; r keeps 0 if no reply
            // arrives and otherwise holds the decoded reply.
            b.send("dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.$m", c.encodeMessage(listOf(7L))) { r = c.decodeMessage(it) }
            return r
        }
        val im = webview.InstanceManager().apply { add(7, "a"); add(8, "b") }
        StaticHelpers.setUpInstanceManager(b, im)
        // A successful call replies with a one-element list holding null; removeStrongReference
        // drops identifier 7 and leaves 8.
        assertEquals(listOf(listOf(null), null, "b"), listOf(send(rs), im.get(7), im.get(8)))
        // clear empties the manager, so 8 is gone too.
        assertEquals(listOf(listOf(null), null), listOf(send("clear"), im.get(8)))
        StaticHelpers.setUpInstanceManager(b, object : webview.InstanceManagerApi {
            override fun removeStrongReference(identifier: Long) = throw IllegalStateException("boom")
            override fun clear() {}
        })
        // An exception thrown by the API comes back as a list starting with its simple class name
        // and its toString.
        assertEquals(listOf("IllegalStateException", "java.lang.IllegalStateException: boom"), (send(rs) as List<*>).take(2))
        StaticHelpers.setUpInstanceManager(b, null)
        // After setting up with null, each channel's reply decodes to null instead of the success
        // list.
        assertEquals(listOf(null, null), listOf("clear", rs).map(::send))
    }

    @Test
    fun castsAndArity() {
        val m = HashMap<Any, Any>()
        // ro carries Kotlin's read-only map marker, so asMutableMap must refuse it even though it
        // is a HashMap at runtime.
        val ro = object : HashMap<Any, Any>(), kotlin.jvm.internal.markers.KMappedMarker {}
        val f2 = { a: Any?, _: Any? -> a }
        // A plain HashMap is returned as the same instance, and the two-argument lambda counts as
        // arity 2 only.
        assertEquals(listOf(true, true, false), listOf(m === StaticHelpers.asMutableMap(m)) + listOf(2, 1).map { StaticHelpers.isFunctionOfArity(it, f2) })
        assertEquals(
            listOf("java.lang.Integer cannot be cast to java.lang.String", "${ro.javaClass.name} cannot be cast to kotlin.collections.MutableMap", "${f2.javaClass.name} cannot be cast to kotlin.jvm.functions.Function1"),
            listOf({ StaticHelpers.throwClassCast(5, "java.lang.String") }, { StaticHelpers.asMutableMap(ro) }, { StaticHelpers.checkArity(1, f2) }).map { fails<ClassCastException>(it) },
        )
    }

    @Test
    fun upperSnake() = assertEquals("IS_SPEAKERPHONE_ON", StaticHelpers.toUpperSnakeCase("isSpeakerphoneOn"))

    @Test
    fun audioSettings() {
        // The expected AudioSettings takes contentType, usageType, audioFocus, isSpeakerphoneOn,
        // stayAwake and audioMode in that order: 2, 1, 3, true, false, 0.
        val args = mutableMapOf("isSpeakerphoneOn" to true, "stayAwake" to false, "contentType" to 2, "usageType" to 1, "audioFocus" to 3, "audioMode" to 0)
        val call = messaging.MethodRequest("m", args)
        assertEquals(audio.AudioSettings(2, 1, 3, true, false, 0), StaticHelpers.audioSettingsOf(call))
        args.remove("usageType")
        assertEquals("usageType is required", fails<IllegalStateException> { StaticHelpers.audioSettingsOf(call) })
    }

    @Test
    fun runtimeLogs() {
        // At SDK 25 the 24-character tag TRuntime.SchedulerConfig is cut to 23 characters, losing
        // its final g; at 35 it is kept whole.
        assertEquals(listOf("TRuntime.SchedulerConfig", "TRuntime.SchedulerConfi"), listOf(35, 25).map { atSdk(it) { StaticHelpers.logTag("SchedulerConfig") } })
        StaticHelpers.logError("Up", "failed", RuntimeException())
        StaticHelpers.logDebug("Up", "Up %s", "a")
        ShadowLog.setLoggable("TRuntime.Up", Log.DEBUG)
        StaticHelpers.logDebug("Up", "Up %s", "b")
        // The error is logged with no loggable setting, but a debug message appears only once the
        // tag is loggable at DEBUG, so only Up b is recorded.
        assertEquals(listOf(Log.ERROR to "failed", Log.DEBUG to "Up b"), logs("TRuntime.Up"))
    }

    @Test
    fun probeResult() {
        val r = StaticHelpers.parseProbeResult("""{"streams":[{"index":0},7,{"index":1}],"chapters":[{"id":0}]}""")
        // The entry 7 is not an object and is skipped, leaving streams 0 and 1; each stream has
        // kind 9, the chapter 5 and the result 19.
        assertEquals(listOf(0, 1, 9, 9, 5, 19), r.streams.map { it.json.getInt("index") } + r.streams.map { it.kind } + r.chapters.map { it.kind } + r.kind)
        // Missing streams and chapters arrays give empty lists.
        assertEquals(0, StaticHelpers.parseProbeResult("{}").run { streams.size + chapters.size })
        fails<org.json.JSONException> { StaticHelpers.parseProbeResult("[") }
    }

    @Test
    fun randomEmoji() = assertEquals(setOf("\ud83d\udc77\u200d\u2640\ufe0f", "\ud83d\udc77\u200d\u2642\ufe0f"), List(200) { StaticHelpers.randomWorkerEmoji() }.toSet())

    @Test
    fun features() {
        val ctx = org.robolectric.RuntimeEnvironment.getApplication()
        val w = listOf("DATA_DIRECTORY_SUFFIX", "DIRECTORY_BASE_PATHS").map { StaticHelpers.isStartupFeatureSupported(ctx, "STARTUP_FEATURE_SET_$it") }
        // VISUAL_STATE_CALLBACK is reported at SDK 35 but not at 22; of the two startup features
        // only DIRECTORY_BASE_PATHS is reported.
        assertEquals(listOf(true, false, false, true, false), listOf("VISUAL_STATE_CALLBACK", "WEB_MESSAGE_LISTENER").map(StaticHelpers::isFeatureSupported) + atSdk(22) { StaticHelpers.isFeatureSupported("VISUAL_STATE_CALLBACK") } + w)
        // An unknown name fails the same way in both checks, with Unknown feature followed by the
        // name.
        assertEquals(List(2) { "Unknown feature NOPE" }, listOf({ StaticHelpers.isFeatureSupported("NOPE") }, { StaticHelpers.isStartupFeatureSupported(ctx, "NOPE") }).map { fails<RuntimeException>(it) })
    }

    @Test
    fun progressionAndRate() {
        // Stepping 0, 3, 6, 9 stops at 9 below 10, and stepping 10, 7, 4, 1 stops at 1 above 0.
        assertEquals(listOf(9, 1), listOf(StaticHelpers.progressionLastElement(0, 10, 3), StaticHelpers.progressionLastElement(10, 0, -3)))
        fails<IllegalArgumentException> { StaticHelpers.progressionLastElement(0, 10, 0) }
        // null passes only when the second argument allows it; 1.0 passes, while 1.01 and NaN fail
        // even where null would be allowed.
        assertEquals(listOf(true, false, true, false, false), listOf(null to true, null to false, 1.0 to false, 1.01 to true, Double.NaN to true).map { StaticHelpers.isValidSampleRate(it.first, it.second) })
    }
}
