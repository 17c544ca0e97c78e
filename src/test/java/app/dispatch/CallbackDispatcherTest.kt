/*
 * Tests CallbackDispatcher, which pairs a target object with a kind number and answers many
 * callback methods. Each test builds dispatchers with cd, calls one method, and checks what that
 * kind did. The checks use the shared out list, the recording logger and the targets' own state.
 * JUnit creates a fresh instance for every test, so out starts empty each time.
 */
package app.dispatch

import android.webkit.*
import android.widget.*
import apps.AppHandle
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.auth.AuthResult
import common.Reply
import concurrent.ObservableFuture
import dev.fluttercommunity.workmanager.BackgroundWorker
import futures.Completer
import io.sentry.*
import io.sentry.android.core.*
import io.sentry.android.replay.capture.*
import io.sentry.cache.EnvelopeCache
import io.sentry.hints.Flushable
import io.sentry.transport.Transport
import keyevent.KeyEventResponder
import messaging.LocalBridge
import mfa.*
import multifactor.PhoneCredentialInput
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import resolvers.FactorResolverImpl
import results.ReplyResult
import tasks.TaskResult
import webview.*
import java.io.*
import java.util.Date
import java.util.concurrent.*
import java.util.concurrent.atomic.*
import io.sentry.android.core.internal.gestures.SentryGestureListener as GestureTracker

@RunWith(RobolectricTestRunner::class)
class CallbackDispatcherTest {
    private val out = ArrayList<Any?>()
    private val reply = Reply { out.add(it) }
    /**
     * Records each call as "LEVEL message". Format arguments and throwables are dropped, so
     * assertions compare only level and text.
     */
    private val rec = object : ILogger {
        override fun log(l: SentryLevel, m: String, vararg a: Any?) { out.add("$l $m") }
        override fun log(l: SentryLevel, m: String, t: Throwable?) = log(l, m)
    }
    private fun cd(t: Any, k: Int = 0) = CallbackDispatcher(t, k)
    /**
     * A finished task: an Exception argument makes it fail with that exception, and any other
     * value becomes its result.
     */
    private fun task(v: Any?) = TaskCompletionSource<Any?>().apply { if (v is Exception) setException(v) else setResult(v) }.task

    @Test
    fun onComplete() {
        // Kind 0 completes the target's own source with null, even though the incoming task
        // carried 1.
        val t = PendingCompletion().also { cd(it, 0).onComplete(task(1)) }.source.task
        assertEquals(true to null, t.isSuccessful to t.result)
        // Kind 1 cancels the scheduled future, which was set an hour out so it cannot have run
        // yet.
        assertTrue(ScheduledThreadPoolExecutor(1).schedule({}, 1, TimeUnit.HOURS).also { cd(it, 1).onComplete(task(1)) }.isCancelled)
        // Records success values and error exceptions alike, keeping their order.
        val tr = object : TaskResult {
            override fun success(result: Any?) { out.add(result) }
            override fun error(e: Exception?) = success(e)
        }
        val x = IOException("x")
        // Kind 2 routes a successful task's result to success and a failed task's exception to
        // error.
        listOf("ok", x).forEach { cd(tr, 2).onComplete(task(it)) }
        assertEquals(listOf("ok", x), out)
    }

    @Test
    fun onFutureDone() {
        val (ok, bad) = List(2) { ObservableFuture().apply { addListener(cd(ReplyResult(ArrayList(), reply, 0))) } }
        ok.set(null)
        bad.setException(IOException("disk"))
        // A success replies [null]; a failure replies ["exception", message, null].
        assertEquals(listOf(listOf(null), listOf("exception", "disk", null)), out)
    }

    @Test
    fun accept() {
        // Kind 16 flushes through the hint. A true result logs nothing, and a false one logs the
        // timeout warning that appears first in out.
        cd(SentryClient(rec), 16).accept(Flushable { true })
        cd(SentryClient(rec), 16).accept(Flushable { false })
        val env = EnvelopeHint(HashSet(), "e1")
        // Kind 17 adds the envelope id to the hint's enqueued set and then logs the debug line.
        cd(Transport(SentryOptions().apply { setLogger(rec) }), 17).accept(env)
        assertEquals(setOf("e1"), env.enqueued)
        assertEquals(listOf("WARNING Timed out waiting for envelope submission.", "DEBUG Envelope enqueued"), out)
    }

    @Test
    fun newTrace() {
        // The observer records both arguments of each change, so out[0] is the new span context
        // and out[1] is the scope.
        val p = Scope(SentryOptions())
        p.options.scopeObservers.add(IScopeObserver { c, s -> out.add(c); out.add(s) })
        val old = p.traceContext
        // Kind 0 replaces the trace context with a new one that has fresh ids, op "default" and
        // origin "auto".
        cd(p).onTraceStart(old)
        val sc = out[0] as SpanContext
        assertNotSame(old, p.traceContext)
        assertEquals(listOf(p.traceContext.traceId, p.traceContext.spanId, "default", "auto", p), listOf(sc.traceId, sc.spanId, sc.op, sc.origin, out[1]))
    }

    @Test
    fun matchesViewClass() {
        val ctx = RuntimeEnvironment.getApplication()
        // Button subclasses TextView and matches; a plain View and null do not.
        val m = cd(arrayOf<Class<*>>(TextView::class.java))
        assertEquals(listOf(true, false, false), listOf(Button(ctx), android.view.View(ctx), null).map(m::matchesViewClass))
    }

    @Test
    fun supplier() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // The marker file that the kind-18 supplier looks for in the outbox path.
        File(dir, "startup_crash").createNewFile()
        val opts = SentryAndroidOptions().apply { setLogger(rec); outboxPath = dir.path }
        // The first call returns true and the next returns false, so the marker counts only once.
        assertEquals(listOf(true, false), listOf(cd(opts, 18).get(), cd(opts, 18).get()))
        opts.outboxPath = null
        // Without an outbox path the answer is false, and a single debug line says why.
        assertEquals(false, cd(opts, 18).get())
        assertEquals(listOf("DEBUG Outbox path is null, the startup crash marker file does not exist"), out)
        // Kind 0 over an envelope cache supplies the very serializer instance held by its options.
        SentryOptions().let { assertSame(it.serializer, cd(EnvelopeCache(it), 0).get()) }
    }

    @Test
    fun setCallback() {
        val w = BackgroundWorker()
        val c = Completer(ObservableFuture())
        // Kind 0 stores the completer in the worker's completer field and returns null.
        assertEquals(null to c, cd(w).setCallback(c) to w.completer)
    }

    @Test
    fun onMethodCall() {
        val app = AppHandle("app")
        val r = FactorResolverImpl("app", MultiFactorSession("tok"), "p")
        // Kind 5 takes [resolver id, credential input, null]. It replies with the sign-in result
        // built from the app, the resolver's "p", a phone assertion and the session token.
        cd(r, 5).onMethodCall(arrayListOf(r.id, PhoneCredentialInput("vid", "123"), null), reply)
        assertEquals(listOf(AuthResult(app, "p", PhoneAssertion(PhoneCredential("vid", "123")), "tok", null)), out.removeAt(0))
        // An unknown resolver id is answered with an error list whose first entry is the
        // exception's text.
        cd(r, 5).onMethodCall(arrayListOf("nope", null, null), reply)
        assertEquals("java.lang.Exception: Resolver not found", (out.removeAt(0) as List<*>)[0])
        // Kind 10 invokes the callback from the message, which adds "hidden", then replies [null].
        cd(r, 10).onMethodCall(listOf(WebChromeClient.CustomViewCallback { out.add("hidden") }), reply)
        val reg = Registrar(LocalBridge())
        val api = ProxyApiImpl(reg)
        cd(api, 11).onMethodCall(listOf(7L), reply)
        // Registering id 7 a second time fails. Its error list starts with the exception class's
        // simple name, unlike the resolver's error text.
        cd(api, 11).onMethodCall(listOf(7L), reply)
        assertEquals("IllegalArgumentException", (out.removeAt(3) as List<*>)[0])
        assertSame(api, (reg.instances.get(7) as ProxyInstance).api)
        // Kind 12 invokes the permission callback with the origin and both flags, then replies.
        cd(r, 12).onMethodCall(listOf(GeolocationPermissions.Callback { o, a, k -> out.add("$o $a $k") }, "o", true, false), reply)
        // Kind 13 registers under 8 an instance named from the message.
        cd(NamedProxyApi(reg), 13).onMethodCall(listOf(8L, "chan"), reply)
        assertEquals("chan", (reg.instances.get(8) as NamedProxyInstance).name)
        val ok = listOf(null)
        // After the two removals, each call's side effect comes just before its [null] reply.
        assertEquals(listOf("hidden", ok, ok, "o true false", ok, ok), out)
    }

    @Test
    fun scopeJobs() {
        // The screen and session that the kind-19 to kind-24 jobs read or copy.
        val sc = Scope(SentryOptions()).apply { screen = "app.Main"; session = Session(Date(1234)) }
        // Kind 19 stores a copy of the scope that is a separate object but has the same screen and
        // session.
        val copy = AtomicReference<Any?>().also { cd(it, 19).run(sc) }.get() as Scope
        assertNotSame(sc, copy)
        assertEquals(sc.screen to sc.session, copy.screen to copy.session)
        val start = AppStartState()
        // Kind 20 records the session's start time once. The second run, with another session,
        // leaves 1234 in place.
        cd(start, 20).run(sc)
        sc.session = Session(Date(99))
        cd(start, 20).run(sc)
        assertEquals(1234L to true, start.startMillis.get() to start.known.get())
        // Kind 21 sets the flag.
        assertTrue(AtomicBoolean().also { cd(it, 21).run(sc) }.get())
        sc.transaction = "tx"
        // Kind 22 clears the scope's transaction, which matches the tracker's active one.
        cd(GestureTracker().apply { activeTransaction = "tx" }, 22).run(sc)
        assertNull(sc.transaction)
        // Kind 23 writes the strategy's current replay id into the scope.
        assertEquals(BufferCaptureStrategy().also { cd(it, 23).run(sc) }.currentReplayId(), sc.replayId)
        val session = SessionCaptureStrategy()
        cd(session, 24).run(copy)
        // Kind 24 also stores the screen as the part after the last dot of "app.Main".
        assertEquals(session.currentReplayId() to "Main", copy.replayId to session.storedValues.values["screenAtStart"])
    }

    @Test
    fun onMessage() {
        // The outer dispatcher wraps the inner one, so each message passes through both before it
        // reaches the responder.
        val outer = cd(cd(KeyEventResponder { out.add(it) }))
        listOf(JSONObject("{\"handled\":true}"), null, JSONObject("{}")).forEach(outer::onMessage)
        // Only an object whose handled field is true gives true; null or a missing field gives
        // false.
        assertEquals(listOf(true, false, false), out)
    }
}
