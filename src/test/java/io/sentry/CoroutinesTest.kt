/*
 * Exercises the coroutine helpers on StaticHelpers by handing them raw lambdas and continuations
 * instead of making suspend calls. sl turns a suspending lambda with receiver into a two-argument
 * function. inC runs a body inside runBlocking and gives it the running continuation. cont has an
 * empty context and discards whatever it is resumed with. tl and tce let the withContext tests see
 * whether a thread context element set and then restored a thread-local value. log records the
 * order in which bodies ran, and starts empty in every test because JUnit builds a new test
 * instance per method.
 */
package io.sentry

import coroutines.DeferredTask
import coroutines.DispatcherHolder
import coroutines.JobKeys
import coroutines.JobStates
import coroutines.Scope
import coroutines.TaskDispatcher
import coroutines.TimedOutException
import execution.EmptyContext
import execution.ExecutionContext
import execution.Resumable
import internal.ThreadContextElement
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS
import kotlin.concurrent.thread
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoroutinesTest {
    /**
     * At runtime a suspend lambda with receiver also implements Function2 of receiver and
     * continuation, which is why this unchecked cast succeeds.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <R> sl(b: suspend R.() -> Any?) = b as Function2<Any?, Any?, Any?>
    /**
     * runBlocking calls the body with a receiver and a continuation; the receiver is ignored and
     * the continuation goes to f, so helpers that take a continuation argument run inside a live
     * blocking coroutine.
     */
    private fun inC(f: (Resumable) -> Any?) = StaticHelpers.runBlocking { _: Any?, c: Any? -> f(c as Resumable) }
    private val cont = object : Resumable {
        override val context = EmptyContext
        override fun resumeWith(result: Result<Any?>) {}
    }
    private val tl = ThreadLocal<String>()
    /**
     * Serves as its own key, so it can stand alone as a context; on entry it returns the old
     * thread-local value and sets "in", and on exit puts the returned value back.
     */
    private val tce = object : ThreadContextElement, CoroutineContext.Key<ThreadContextElement> {
        override val key get() = this
        override fun updateThreadContext(context: ExecutionContext): Any? = tl.get().also { tl.set("in") }
        override fun restoreThreadContext(context: ExecutionContext, old: Any?) = tl.set(old as String?)
    }
    private val log = mutableListOf<String>()

    @Test
    fun blockingCall() {
        assertEquals(42, StaticHelpers.runBlocking(sl<Any?> { 42 }))
        val boom = IllegalStateException("boom")
        assertSame(boom, assertThrows(IllegalStateException::class.java) { StaticHelpers.runBlocking(sl<Any?> { throw boom }) })
        val disk = IOException("disk")
        // The scope's context is cancelled and then a different exception is thrown; runBlocking
        // must surface the thrown IOException, not the CancellationException.
        assertSame(disk, assertThrows(IOException::class.java) { StaticHelpers.runBlocking(sl<Scope> { StaticHelpers.cancel(context, CancellationException("stop")); throw disk }) })
        // The continuation is resumed from another thread after 50 ms, so runBlocking must wait
        // for it before returning 5.
        assertEquals(5, StaticHelpers.runBlocking(sl<Any?> { suspendCoroutine { k -> thread { Thread.sleep(50); k.resume(5) } } }))
        // Although the resume comes from another thread, the body must carry on in the thread that
        // called runBlocking.
        assertSame(Thread.currentThread(), StaticHelpers.runBlocking(sl<Any?> { suspendCoroutine<Unit> { k -> thread { k.resume(Unit) } }; Thread.currentThread() }))
        // The child launched into the blocking scope runs only after the parent body has logged
        // and returned, so log reads parent then child, and runBlocking returns the parent's
        // value.
        assertEquals("done", StaticHelpers.runBlocking(sl<Scope> { StaticHelpers.launch(this, null, sl<Any?> { log += "child" }, 1); log += "parent"; "done" }))
        assertEquals(listOf("parent", "child"), log)
    }

    @Test
    fun withContext() {
        assertEquals(5, inC { StaticHelpers.withContext(it, EmptyContext, sl<Any?> { 5 }) })
        // Inside the tce context the body sees "in"; once withContext returns, the next line
        // expects the thread-local back at its earlier null.
        assertEquals("in", inC { StaticHelpers.withContext(it, tce, sl<Any?> { tl.get() }) })
        assertNull(tl.get())
        // Switching to the default dispatcher runs the body on a thread named DefaultPool-worker.
        assertEquals("DefaultPool-worker", inC { StaticHelpers.withContext(it, DispatcherHolder.DEFAULT, sl<Any?> { Thread.currentThread().name }) })
        val j = StaticHelpers.newJob()
        val ce = CancellationException("x")
        j.cancel(ce)
        // With an already cancelled job as context, withContext throws that job's own exception
        // and never runs the body, as the empty log confirms.
        assertSame(ce, assertThrows(CancellationException::class.java) { StaticHelpers.withContext(cont, j, sl<Any?> { log += "ran" }) })
        assertTrue(log.isEmpty())
    }

    @Test
    fun callInContext() {
        val ctx = StaticHelpers.newJob()
        // The body runs in ctx with "v" as receiver: coroutineContext inside must be ctx itself,
        // and the result is the receiver with ! appended.
        assertEquals("v!", StaticHelpers.withContextUndispatched(ctx, "v", null, sl<String> { assertSame(ctx, coroutineContext); "$this!" }, cont))
    }

    @Test
    fun timeLimit() {
        assertEquals(42, StaticHelpers.withTimeout(1000, sl<Any?> { 42 }, cont))
        // A zero timeout fails before the body starts, with the message Timed out immediately.
        val e = assertThrows(TimedOutException::class.java) { StaticHelpers.withTimeout(0, sl<Any?> { log += "ran" }, cont) }
        assertEquals("Timed out immediately", e.message)
        assertTrue(log.isEmpty())
        var task: Any? = null
        val late = assertThrows(TimedOutException::class.java) {
            // The body blocks for 300 ms, well past the 20 ms limit, then calls ensureActive; the
            // TimedOutException's owner must be the receiver the body saw.
            StaticHelpers.withTimeout(20, sl<Scope> { task = this; Thread.sleep(300); StaticHelpers.ensureActive(context); 1 }, cont)
        }
        assertSame(task, late.owner)
    }

    @Test
    fun newJobs() {
        val t = StaticHelpers.completableTask()
        val j = StaticHelpers.newJob()
        assertNotSame(j, StaticHelpers.newJob())
        // Cancelling j leaves the separately made completable task active, so each helper call
        // yields an independent job.
        j.cancel(null)
        assertTrue(t.isActive)
        assertFalse(j.isActive)
        // A scope built from an empty context gains an active job under JobKeys.JOB.
        assertTrue(StaticHelpers.scopeOf(EmptyContext).context[JobKeys.JOB]!!.isActive)
        val k = StaticHelpers.newJob()
        // A context that already is a job becomes the scope's context unchanged.
        assertSame(k, StaticHelpers.scopeOf(k).context)
    }

    @Test
    fun deferredAndLaunched() {
        val d = StaticHelpers.runBlocking(sl<Scope> { StaticHelpers.async(this, sl<Any?> { 6 * 7 }) }) as DeferredTask
        // The deferred has finished by the time runBlocking returns, so its state unboxes to 42
        // without awaiting it.
        assertEquals(42, JobStates.unbox(d.state))
        val seen = LinkedBlockingQueue<String>()
        // Runs the block on the calling thread and records dispatch only after it finishes, so ran
        // before dispatch shows the launch went through this dispatcher.
        val inline = object : TaskDispatcher() {
            override fun dispatch(context: ExecutionContext, block: Runnable) = block.run().also { seen += "dispatch" }
        }
        StaticHelpers.launch(StaticHelpers.scopeOf(EmptyContext), inline, sl<Any?> { seen += "ran" }, 0)
        assertEquals(listOf("ran", "dispatch"), seen.toList())
        seen.clear()
        // With no dispatcher given the body runs on the default pool; poll waits up to 5 s for the
        // worker to report its thread name.
        StaticHelpers.launch(StaticHelpers.scopeOf(EmptyContext), null, sl<Any?> { seen += Thread.currentThread().name }, 1)
        assertEquals("DefaultPool-worker", seen.poll(5, SECONDS))
    }

    @Test
    fun cancelCheckAndScope() {
        val j = StaticHelpers.newJob()
        // kid suspends on a continuation nobody resumes, so it stays active until cancelled
        // through its parent j.
        val kid = StaticHelpers.launch(StaticHelpers.scopeOf(j), null, sl<Any?> { suspendCoroutine<Unit> {} }, 1)
        StaticHelpers.ensureActive(j)
        StaticHelpers.ensureActive(EmptyContext)
        val ce = CancellationException("stop")
        // Cancelling an empty context, which holds no job, must return without throwing.
        StaticHelpers.cancel(EmptyContext, ce)
        StaticHelpers.cancel(j, ce)
        // Cancelling parent j must cancel child kid as well.
        assertFalse(j.isActive || kid.isActive)
        // After cancellation, ensureActive rethrows the very exception passed to cancel.
        assertSame(ce, assertThrows(CancellationException::class.java) { StaticHelpers.ensureActive(j) })
        // coroutineScope waits for its launched child before returning done, so the child's entry
        // is already in log.
        assertEquals("done", inC { StaticHelpers.coroutineScope(sl<Scope> { StaticHelpers.launch(this, null, sl<Any?> { log += "child" }, 1); "done" }, it) })
        assertEquals(listOf("child"), log)
    }
}
