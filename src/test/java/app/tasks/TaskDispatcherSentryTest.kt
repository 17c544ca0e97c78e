/*
 * Tests how TaskDispatcher, built from a target, an argument and a kind, drives the
 * error-reporting library's integrations when run on the calling thread. Logger output is captured
 * in log. Each test then checks the target's state or the HTTP, sensor, lifecycle or shutdown-hook
 * side effects.
 */
package app.tasks

import android.app.Activity
import android.hardware.Sensor
import com.sun.net.httpserver.HttpServer
import io.sentry.*
import io.sentry.android.core.*
import io.sentry.android.ndk.NdkScopeObserver as Ndk
import java.net.InetSocketAddress
import java.util.concurrent.*
import java.util.zip.GZIPInputStream
import kotlin.concurrent.thread
import kotlin.system.measureTimeMillis
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class TaskDispatcherSentryTest {
    // Each logger call is stored as [level, message, args…] or as [level, message, throwable].
    private val log = mutableListOf<List<Any?>>()
    private val o = SentryOptions().apply {
        logger = object : ILogger {
            override fun log(l: SentryLevel, m: String, vararg a: Any?) { log += listOf(l, m, *a) }
            override fun log(l: SentryLevel, m: String, t: Throwable?) { log += listOf(l, m, t) }
        }
    }
    private val app = RuntimeEnvironment.getApplication()

    private fun run(t: Any, a: Any, k: Int) = TaskDispatcher(t, a, k).run()
    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup()

    // Kind 18 stores the very W_2 argument in the target's a field.
    @Test fun keepsW() = W_2().let { w -> assertSame(w, l_2().also { run(it, w, 18) }.a) }

    @Test fun closesExecutor() {
        // The worker sleeps 10 s and swallows its interruption. The close must return within 2 to
        // 4 s, and the executor must end within a second after that. So closing waits a bounded
        // time instead of waiting for the task.
        val ex = Executors.newSingleThreadExecutor().apply { execute { runCatching { Thread.sleep(10_000) } } }
        assertTrue(measureTimeMillis { run(io.sentry.OptionsHolder(o), SentryExecutorService(ex), 19) } in 2000..4000 && ex.awaitTermination(1, TimeUnit.SECONDS))
    }

    // Kind 20 calls the hub exactly once, with 15000.
    @Test fun flushes() = mutableListOf<Long>().let { f -> run(IHub { f += it }, o, 20); assertEquals(listOf(15000L), f) }

    @Test fun shutdownHook() {
        val th = Thread()
        // Kind 21 registers the given thread as a JVM shutdown hook; removeShutdownHook returns
        // true only for a registered hook.
        run(ShutdownHookIntegration(Runtime.getRuntime(), th), o, 21)
        assertTrue(Runtime.getRuntime().removeShutdownHook(th))
        assertEquals(listOf(SentryLevel.DEBUG, "ShutdownHookIntegration installed."), log.single())
        // The integration also adds its name to Helpers' private set, which the test reads by
        // reflection.
        assertTrue("ShutdownHook" in util.Helpers::class.java.getDeclaredField("integrations").apply { isAccessible = true }.get(null) as Set<*>)
    }

    @Test fun spotlight() {
        var body = ""
        // Port 0 lets the system choose a free port. The handler records the method and the
        // gunzipped body.
        val srv = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
        srv.createContext("/stream") { body = it.requestMethod + String(GZIPInputStream(it.requestBody).readBytes()); it.sendResponseHeaders(200, -1); it.close() }
        o.spotlightConnectionUrl = "http://127.0.0.1:${srv.address.port}/stream"
        val env = SentryEnvelope("e1", listOf(SentryEnvelope.Item("event", "{}".toByteArray())))
        run(SpotlightIntegration(o), env, 22)
        srv.stop(0)
        // One line for the envelope header, one for the item header with payload length 2, then
        // the payload.
        assertEquals("POST{\"event_id\":\"e1\"}\n{\"type\":\"event\",\"length\":2}\n{}\n", body)
        assertEquals(listOf(SentryLevel.DEBUG, "Envelope sent to spotlight: %d", 200), log.single())
        // With the server stopped, the second send fails and the last log entry is an error.
        run(SpotlightIntegration(o), env, 22)
        assertEquals(SentryLevel.ERROR, log.last()[0])
    }

    @Test fun heartbeat() = ANRWatchDog().let { m ->
        m.reported.set(true)
        // reported was preset to true, so the test shows that kind 23 clears it while stamping the
        // heartbeat with the current time.
        val t = System.currentTimeMillis()
        run(m, io.sentry.transport.CurrentDateProvider(), 23)
        assertTrue(m.lastHeartbeatMillis in t..System.currentTimeMillis() && !m.reported.get())
    }

    @Test fun lifecycle() {
        val hub = IHub {}
        // Kind 24 installs a watcher holding the hub, and setting up an activity afterwards counts
        // one start.
        val w = AppLifecycleIntegration(app).also { run(it, hub, 24); activity() }.watcher!!
        assertTrue(w.scopes === hub && w.started == 1)
    }

    @Test fun appStart() {
        val u = Robolectric.setupContentProvider(SentryPerformanceProvider::class.java).activityCallbacks as PerformanceActivityCallbacks
        // Robolectric's clock moves only when advanced, so both spans measure exactly 250 ms.
        ShadowSystemClock.advanceBy(250, TimeUnit.MILLISECONDS)
        val flag = java.util.concurrent.atomic.AtomicBoolean()
        run(u, flag, 25)
        val m = io.sentry.android.core.performance.AppStartMetrics.getInstance()
        assertEquals(listOf(250L, 250L), listOf(m.appStartSpan, m.sdkInitSpan).map { it.stopMs!! - it.startMs!! })
        activity()
        // Kind 25 sets the flag once an activity has started, and the event stays null.
        assertTrue(flag.get() && u.event == null)
    }

    @Test fun tempSensor() {
        val sm = shadowOf(app.getSystemService(android.hardware.SensorManager::class.java)).apply { addSensor(ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE)) }
        val (on, off) = List(2) { TempSensorBreadcrumbsIntegration(app) }
        // Closing this integration before kind 26 runs keeps it from registering a sensor
        // listener.
        off.close()
        run(on, o, 26)
        run(off, o, 26)
        assertEquals(listOf(true, false), listOf(on, off).map(sm::hasListener))
    }

    @Test fun choreographer() {
        val (main, plain) = List(2) { io.sentry.android.core.internal.util.SentryFrameMetricsCollector() }
        run(main, o.logger, 27)
        // A plain thread has no Looper, so Choreographer.getInstance throws there. Kind 27 logs
        // that as one error and leaves the field null.
        thread { run(plain, o.logger, 27) }.join()
        assertTrue(main.choreographer === android.view.Choreographer.getInstance() && plain.choreographer == null)
        assertTrue(log.single()[0] == SentryLevel.ERROR && log.single()[2] is IllegalStateException)
    }

    @Test fun nativeScope() {
        val ndk = Ndk(o)
        // Kind 28 passes the breadcrumb to the native scope as strings. These are the lowercase
        // level, message, category, type, the zero timestamp in ISO-8601 UTC, and the data as
        // JSON.
        run(ndk, Breadcrumb(0L).apply { message = "hi"; category = "ui"; type = "user"; level = SentryLevel.ERROR; setData(1, "x") }, 28)
        // Kind 29 passes id, email, IP address and username, in that order.
        run(ndk, io.sentry.protocol.User("42", "a@b.c", "127.0.0.1", "neo"), 29)
        assertEquals(listOf(listOf("error", "hi", "ui", "user", "1970-01-01T00:00:00.000Z", "{\"x\":1}")), ndk.scope.breadcrumbs)
        assertEquals(listOf("42", "a@b.c", "127.0.0.1", "neo"), ndk.scope.user)
    }
}
