package io.sentry.hints

import android.app.Activity
import android.content.Intent
import android.content.pm.*
import android.graphics.RectF
import android.media.MediaFormat
import android.os.Bundle
import android.util.Log
import androidx.preference.ListPreference
import com.google.firebase.analytics.connector.AnalyticsConnector
import container.ComponentContainer
import dvbsi.SectionDecoder
import formats.TrackFormat
import java.io.IOException
import java.net.*
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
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
    private val h = i_2()
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun sharedInstance() {
        i_2.c = null
        assertNull(i_2.t(false))
        val x = i_2.t(true)!!
        assertSame(x, i_2.t(false))
        assertSame(x, i_2.t(true))
    }

    @Test
    fun version() {
        assertEquals(versioning.Version(1, 2, "beta", 3), i_2.z("1.2.3-beta"))
        assertEquals("", i_2.z("1.2.3")!!.description)
        listOf("1.2", " ", null).forEach { assertNull(i_2.z(it)) }
    }

    @Test
    fun picker() {
        assertEquals(listOf("image/*", "video/*", null), listOf(ImageOnly, VideoOnly, ImageAndVideo).map(i_2::y))
        val a = Robolectric.buildActivity(Activity::class.java).get()
        for ((f, act) in listOf(i_2::w to "androidx.activity.result.contract.action.PICK_IMAGES", i_2::u to "com.google.android.gms.provider.action.PICK_IMAGES")) {
            assertNull(f(a))
            val info = ActivityInfo().apply { packageName = "p"; name = act; applicationInfo = ApplicationInfo().apply { flags = ApplicationInfo.FLAG_SYSTEM } }
            Shadows.shadowOf(a.packageManager).addResolveInfoForIntent(Intent(act), ResolveInfo().apply { activityInfo = info })
            assertEquals(act, f(a)!!.activityInfo.name)
        }
    }

    @Test
    fun triggerPathAndPair() {
        assertEquals("`room_table_modification_trigger_user_INSERT`", i_2.x("user", "INSERT"))
        val r = RectF()
        i_2.v(1f, 2f, 3f, 4f).computeBounds(r, true)
        assertEquals(RectF(1f, 2f, 3f, 4f), r)
        val (a, b) = arrayListOf(1) to arrayListOf(2)
        val pair = i_2.p(a, b)
        assertSame(a, pair.first)
        assertSame(b, pair.second)
    }

    @Test
    fun savedState() {
        val defaults = Bundle().apply { putInt("a", 1) }
        assertEquals(setOf<String>(), i_2.r(null, null).keys())
        assertEquals(1, i_2.r(null, defaults).get<Int>("a"))
        val restored = Bundle().apply { putStringArrayList("keys", arrayListOf("k")); putStringArrayList("values", arrayListOf("v")) }
        val s = i_2.r(restored, defaults)
        assertEquals(setOf("k"), s.keys())
        assertEquals("v", s.get<String>("k"))
        restored.putStringArrayList("keys", arrayListOf("k", "j"))
        assertEquals("Invalid bundle passed as restored state", assertThrows(IllegalStateException::class.java) { i_2.r(restored, null) }.message)
    }

    @Test
    fun codecList() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("t.raw").setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createAudioFormat("audio/raw", 8000, 1)).build()).build())
        assertEquals(1, h.k())
        assertEquals("t.raw", h.b(0).name)
        assertTrue(h.c("secure-playback", "video/avc", null))
        assertFalse(h.c("secure-playback", "video/hevc", null) || h.j("secure-playback", null) || h.o())
    }

    @Test
    fun ntpClock() {
        val server = DatagramSocket(0, InetAddress.getLoopbackAddress())
        val served = AtomicInteger()
        thread(isDaemon = true) {
            runCatching {
                while (true) {
                    val p = DatagramPacket(ByteArray(48), 48)
                    server.receive(p)
                    val b = ByteBuffer.wrap(p.data).put(0, 0x24).put(1, 1)
                    b.putLong(24, b.getLong(40)).putInt(40, b.getInt(40) + 5).putLong(32, b.getLong(40))
                    served.incrementAndGet()
                    server.send(DatagramPacket(p.data, 48, p.socketAddress))
                }
            }
        }
        NtpClock.host = "127.0.0.1"
        NtpClock.timeoutMs = 500
        NtpClock.port = DatagramSocket().use { it.localPort }
        assertThrows(IOException::class.java) { h.e() }
        assertFalse(NtpClock.initialized)
        NtpClock.port = server.localPort
        h.e()
        h.e()
        h.l()
        assertTrue(NtpClock.initialized)
        assertEquals(5000.0, NtpClock.offsetMs.toDouble(), 100.0)
        assertEquals(1, served.get())
        server.close()
    }

    @Test
    fun oggSeeker() {
        assertEquals(-1L, h.m(object : extractor.ExtractorInput {}))
        val map = h.g()!!
        assertFalse(map.isSeekable())
        assertEquals(-9223372036854775807L, map.durationUs)
    }

    @Test
    fun profileInstallerLog() {
        val e = IOException()
        h.h()
        h.i(1, null)
        (6..8).forEach { h.i(it, e) }
        val logs = ShadowLog.getLogsForTag("ProfileInstaller").map { Triple(it.type, it.msg, it.throwable) }
        val (d, x) = Log.DEBUG to Log.ERROR
        assertEquals(listOf(Triple(d, "DIAGNOSTIC_PROFILE_IS_COMPRESSED", null), Triple(d, "RESULT_INSTALL_SUCCESS", null), Triple(x, "RESULT_BASELINE_PROFILE_NOT_FOUND", e), Triple(x, "RESULT_IO_EXCEPTION", e), Triple(x, "RESULT_PARSE_EXCEPTION", e)), logs)
    }

    @Test
    fun lookupFindsNothing() = assertNull(h.a("x", "y"))

    @Test
    fun analyticsConnector() {
        val c = object : ComponentContainer {
            override fun <T> get(type: Class<T>) = type.cast(app)
        }
        val connector = h.d(c) as AnalyticsConnector
        assertSame(app, connector.context)
        assertSame(connector, h.d(c))
    }

    @Test
    fun listSummary() = assertEquals("Not set", h.f(ListPreference(app)))

    @Test
    fun metadataDecoders() {
        val q = { m: String -> assertTrue(h.A(TrackFormat(m, 0))); h.q(TrackFormat(m, 0)) }
        assertTrue(q("application/id3") is id3.Id3Decoder && q("application/x-icy") is icy.IcyDecoder && q("application/x-scte35") is scte35.SpliceInfoDecoder)
        assertEquals(listOf(0, 1), listOf("application/vnd.dvb.ait", "application/x-emsg").map { (q(it) as SectionDecoder).kind })
        assertFalse(h.A(TrackFormat("video/avc", 0)))
        assertEquals("Attempted to create decoder for unsupported MIME type: video/avc", assertThrows(IllegalArgumentException::class.java) { h.q(TrackFormat("video/avc", 0)) }.message)
    }

    @Test
    fun trackSelections() {
        val g = TrackGroup(TrackFormat(null, 100), TrackFormat(null, 300), TrackFormat(null, 500))
        var bitrate = 200L
        val s = h.s(arrayOf(null, intArrayOf(), intArrayOf(2), intArrayOf(0, 1)).map { it?.let { TrackSelectionDefinition(g, it, 3) } }.toTypedArray()) { bitrate }!!
        assertEquals(listOf(null, null), s.take(2))
        val (f, a) = s[2] as FixedTrackSelection to s[3] as AdaptiveTrackSelection
        assertEquals(listOf(g, 3, 1, 2, 0), listOf(f.trackGroup, f.type, f.length(), f.getIndexInTrackGroup(0), f.selectedIndex))
        assertEquals(listOf(g, 3, 2, 0, 1), listOf(a.trackGroup, a.type, a.length(), a.getIndexInTrackGroup(0), a.getIndexInTrackGroup(1)))
        assertEquals(listOf(100L to 100L, 300L to 300L), a.checkpoints.points.map { it[0] to it[1] })
        assertEquals(0, a.selectedIndex)
        bitrate = 1000
        assertEquals(1, a.selectedIndex)
    }
}
