/*
 * Exercises one SharedCallbacks object on many unrelated jobs: its shared static instance, version
 * parsing, photo-picker lookup, small builders for trigger names, paths and pairs, saved state,
 * the codec list, an NTP clock, profile-install logging, decoders and track selections. Each test
 * sets up Robolectric state or a fake peer, such as a local UDP socket, calls h or a static method
 * and checks the result. h is rebuilt for every test, since JUnit makes a new test instance per
 * method.
 */
package io.sentry.hints

import android.content.pm.*
import android.graphics.RectF
import android.os.Bundle
import formats.TrackFormat
import java.io.IOException
import java.net.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*
import picker.*
import time.NtpClock
import trackselection.*

@RunWith(RobolectricTestRunner::class)
class HintsTest {
    private val h = SharedCallbacks()
    private val app get() = RuntimeEnvironment.getApplication()


    @Test fun shared() {
        // Clearing the static instance first keeps the test free of order: getInstance(false) then
        // gives null, getInstance(true) creates one, and later calls with either flag return that
        // same one.
        SharedCallbacks.instance = null
        assertNull(SharedCallbacks.getInstance(false))
        val x = SharedCallbacks.getInstance(true)!!
        assertSame(x, SharedCallbacks.getInstance(false))
        assertSame(x, SharedCallbacks.getInstance(true))
    }

    @Test fun version() {
        // The text after the dash becomes the description, passed to Version ahead of the third
        // number.
        assertEquals(versioning.Version(1, 2, "beta", 3), SharedCallbacks.parseVersion("1.2.3-beta"))
        // With no suffix the description is empty, not null.
        assertEquals("", SharedCallbacks.parseVersion("1.2.3")!!.description)
        // Two parts, blank text and null all give null.
        listOf("1.2", " ", null).forEach { assertNull(SharedCallbacks.parseVersion(it)) }
    }

    @Test fun picker() {
        // Image-only and video-only map to their wildcard MIME types; image and video together
        // give null.
        assertEquals(listOf("image/*", "video/*", null), listOf(ImageOnly, VideoOnly, ImageAndVideo).map(SharedCallbacks::mimeTypeOf))
        val a = Robolectric.buildActivity(android.app.Activity::class.java).get()
        // Each resolver must give null until the package manager knows an activity for its
        // PICK_IMAGES action; the one registered is flagged a system app, and the test then
        // expects that very activity back.
        for ((f, act) in listOf(SharedCallbacks::resolvePhotoPicker to "androidx.activity.result.contract", SharedCallbacks::resolveGmsPhotoPicker to "com.google.android.gms.provider")) {
            assertNull(f(a))
            val ai = ActivityInfo().apply { name = act; applicationInfo = ApplicationInfo().apply { flags = ApplicationInfo.FLAG_SYSTEM } }
            Shadows.shadowOf(a.packageManager).addResolveInfoForIntent(android.content.Intent("$act.action.PICK_IMAGES"), ResolveInfo().apply { activityInfo = ai })
            assertEquals(act, f(a)!!.activityInfo.name)
        }
    }

    @Test fun triggerPathPair() {
        // The trigger name is backquoted and built from the table and the operation.
        assertEquals("`room_table_modification_trigger_user_INSERT`", SharedCallbacks.triggerName("user", "INSERT"))
        // The path's bounds must equal the rectangle spanned by its two end points.
        assertEquals(RectF(1f, 2f, 3f, 4f), RectF().also { SharedCallbacks.linePath(1f, 2f, 3f, 4f).computeBounds(it, true) })
        val (a, b) = arrayListOf(1) to arrayListOf(2)
        // The pair must hold the lists themselves, not copies.
        SharedCallbacks.listPair(a, b).run { assertSame(a, first); assertSame(b, second) }
    }

    @Test fun savedState() {
        val d = Bundle().apply { putInt("a", 1) }
        // With neither restored state nor defaults the handle is empty; with only defaults it
        // holds them.
        assertTrue(SharedCallbacks.createSavedStateHandle(null, null).keys().isEmpty())
        assertEquals(1, SharedCallbacks.createSavedStateHandle(null, d).get<Int>("a"))
        val b = Bundle().apply { putStringArrayList("keys", arrayListOf("k")); putStringArrayList("values", arrayListOf("v")) }
        // Restored keys and values pair up by index, and the handle then holds only k, not the
        // default a.
        assertEquals(mapOf("k" to "v"), SharedCallbacks.createSavedStateHandle(b, d).run { keys().associateWith { get<String>(it) } })
        // Two keys with one value make the restored bundle invalid.
        b.putStringArrayList("keys", arrayListOf("k", "j"))
        assertEquals("Invalid bundle passed as restored state", assertThrows(IllegalStateException::class.java) { SharedCallbacks.createSavedStateHandle(b, null) }.message)
    }

    @Test fun codecList() {
        val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(android.media.MediaFormat.createAudioFormat("audio/raw", 8000, 1))
        // Robolectric's codec list now holds one raw-audio decoder named t.raw.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("t.raw").setCapabilities(caps.build()).build())
        assertEquals("1 t.raw", "${h.getCodecCount()} ${h.getCodecInfoAt(0).name}")
        val sp = "secure-playback"
        assertTrue(h.isFeatureSupported(sp, "video/avc", null))
        // HEVC is not supported for secure playback, it is not required for a null format, and
        // secure decoders are not explicit.
        assertFalse(h.isFeatureSupported(sp, "video/hevc", null) || h.isFeatureRequired(sp, null) || h.secureDecodersExplicit())
    }

    @Test fun ntpClock() {
        val server = DatagramSocket(0, InetAddress.getLoopbackAddress())
        with(NtpClock) { initialized = false; host = "127.0.0.1"; port = server.localPort; timeoutMs = 500 }
        // Nothing answers the bound socket yet, so this load must fail with an IOException.
        assertThrows(IOException::class.java) { h.load() }
        kotlin.concurrent.thread(isDaemon = true) {
            // Serves two requests, since the failed load's request may still be queued on the
            // socket.
            repeat(2) {
                val p = DatagramPacket(ByteArray(48), 48).also(server::receive)
                // Makes the request into a reply: the client's transmit time is echoed as the
                // originate time, and the receive and transmit times are set 5 seconds later,
                // which should read as an offset of about 5000 ms.
                java.nio.ByteBuffer.wrap(p.data).put(0, 0x24).put(1, 1).run { putLong(24, getLong(40)).putInt(40, getInt(40) + 5).putLong(32, getLong(40)) }
                server.send(p)
            }
        }
        h.load()
        server.close()
        // The closed server cannot answer, and this call must still return normally after a
        // successful load.
        h.load()
        h.cancelLoad()
        // The range leaves 100 ms either side of the 5 s shift for the round trip.
        assertTrue(NtpClock.offsetMs in 4900..5100)
    }

    @Test fun ogg() {
        assertEquals(-1L, h.read(object : extractor.ExtractorInput {}))
        assertEquals("false ${Long.MIN_VALUE + 1}", h.createSeekMap()!!.run { "${isSeekable()} $durationUs" })
    }

    @Test fun profileLog() {
        val e = IOException()
        h.onDiagnosticReceived()
        h.onResultReceived(1, null)
        (6..8).forEach { h.onResultReceived(it, e) }
        val logs = ShadowLog.getLogsForTag("ProfileInstaller")
        assertEquals(listOf("DIAGNOSTIC_PROFILE_IS_COMPRESSED", "RESULT_INSTALL_SUCCESS", "RESULT_BASELINE_PROFILE_NOT_FOUND", "RESULT_IO_EXCEPTION", "RESULT_PARSE_EXCEPTION"), logs.map { it.msg })
        assertEquals(listOf(3 to null, 3 to null, 6 to e, 6 to e, 6 to e), logs.map { it.type to it.throwable })
    }

    @Test fun lookup() = assertNull(h.lookup("x", "y"))

    @Test fun connector() {
        // Answers every request with the application cast to the requested type, which throws if
        // the type does not fit.
        val c = object : container.ComponentContainer { override fun <T> get(type: Class<T>) = type.cast(app) }
        val ac = h.create(c) as com.google.firebase.analytics.connector.AnalyticsConnector
        assertNotNull(ac.context)
        // A second create must return the very same connector.
        assertSame(ac, h.create(c))
    }

    @Test fun summary() {
        val p = androidx.preference.ListPreference(app)
        // With no entry chosen the summary reads Not set; once one is chosen it is shown as is.
        assertEquals("Not set", h.provideSummary(p))
        p.entry = "Dark"
        assertEquals("Dark", h.provideSummary(p))
    }

    @Test fun decoders() {
        // q first requires the format to be supported, then returns the decoder created for it.
        val q = { m: String -> TrackFormat("application/$m", 0).let { assertTrue(h.supportsFormat(it)); h.createDecoder(it) } }
        assertTrue(q("id3") is id3.Id3Decoder && q("x-icy") is icy.IcyDecoder && q("x-scte35") is scte35.SpliceInfoDecoder)
        // The AIT and emsg types share SectionDecoder and differ only by kind 0 and 1.
        assertEquals(listOf(0, 1), listOf("vnd.dvb.ait", "x-emsg").map { (q(it) as dvbsi.SectionDecoder).kind })
        val avc = TrackFormat("video/avc", 0)
        assertFalse(h.supportsFormat(avc))
        assertEquals("Attempted to create decoder for unsupported MIME type: video/avc", assertThrows(IllegalArgumentException::class.java) { h.createDecoder(avc) }.message)
    }

    @Test fun selections() {
        val g = TrackGroup(TrackFormat(null, 100), TrackFormat(null, 300))
        var bw = 0L
        val d = { t: IntArray -> TrackSelectionDefinition(g, t, 3) }
        // The supplier reads bw on each call, so changing bw steers the adaptive selection. A null
        // definition and one with no tracks both give null, one track gives a fixed selection and
        // two give an adaptive one.
        val s = h.createTrackSelections(arrayOf(null, d(intArrayOf()), d(intArrayOf(1)), d(intArrayOf(0, 1)))) { bw }!!
        val (f, a) = s[2] as FixedTrackSelection to s[3] as AdaptiveTrackSelection
        assertEquals(listOf(null, null, g, g, 3, 3, 1), s.take(2) + listOf(f.trackGroup, a.trackGroup, f.type, a.type, f.getIndexInTrackGroup(0)))
        assertEquals(listOf(100L to 100L, 300L to 300L), a.checkpoints.points.map { it[0] to it[1] })
        // With bw at 200 the adaptive selection picks track 0, and at 1000 it picks track 1.
        assertEquals(listOf(0, 1), listOf(200L, 1000L).map { bw = it; a.selectedIndex })
    }
}
