/*
 * Tests TaskDispatcher kinds 0 to 17, except 16, against platform, injection, futures and plugin
 * targets. Each run builds a dispatcher from a target, an argument and a kind and runs it at once.
 * Results reach the shared log through sink or through the targets' own callbacks. ok and bad
 * serve as the success and failure paths for kinds that take a completion source.
 */
package app.tasks

import android.app.job.JobParameters
import android.content.Intent
import android.graphics.*
import android.media.ExifInterface
import android.os.*
import appregistry.AppRegistry
import apps.AppInstance
import channels.ResultCallback
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import components.*
import deferred.DeferredHandler
import events.*
import executors.*
import futures.*
import inject.ValueProvider
import java.io.*
import java.util.concurrent.*
import listeners.FutureListener
import messaging.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import plugin.PluginState
import queue.*
import receivers.IntentHandler
import scheduler.TaskScheduler
import scheduling.ScheduledCall
import sources.ResultSource
import tasks.TaskResult
import webview.*

@RunWith(RobolectricTestRunner::class)
class TaskDispatcherTest {
    private val log = mutableListOf<Any?>()
    // Records successes only; errors are dropped, so a failed call leaves log unchanged.
    private val sink = object : TaskResult {
        override fun success(result: Any?) = log.plusAssign(result)
        override fun error(e: Exception?) {}
    }
    private val ok = TaskCompletionSource<Any?>()
    private val bad = TaskCompletionSource<Any?>()

    private fun run(t: Any?, a: Any?, kind: Int) = TaskDispatcher(t, a, kind).run()
    // Asserts that the argument itself, and nothing else, reached log.
    private fun delivered(t: Any?, a: Any?, kind: Int) = run(t, a, kind).also { assertEquals(listOf(a), log) }

    // Native graphics mode gives real Bitmap encoding and decoding.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun compress() {
        val f = File.createTempFile("img", null)
        f.outputStream().use { Bitmap.createBitmap(400, 200, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The orientation tag swaps width and height in the output only when the exif flags are
        // true.
        ExifInterface(f.path).run { setAttribute("Orientation", "6"); saveAttributes() }
        fun go(exif: Boolean, format: Int, b: ByteArray = f.readBytes()): ByteArray? {
            // Kind 0 compresses the bytes and hands the result, or null, to sink.
            run(CompressRequest(MethodRequest("c", listOf(b, 100, 100, 90, 0, exif, format, exif, 1)), sink), RuntimeEnvironment.getApplication(), 0)
            return log.single().also { log.clear() } as ByteArray?
        }
        fun size(b: ByteArray?) = BitmapFactory.decodeByteArray(b, 0, b!!.size).run { width to height }
        // The 400×200 image comes back 200×100, keeping its 2:1 shape within the 100 limits.
        assertEquals(200 to 100, size(go(false, 0)))
        // Format 1 gives PNG, whose signature spells "PNG" at bytes 1 to 3.
        assertEquals("PNG", String(go(false, 1)!!, 1, 3))
        // With exif applied, width and height swap.
        assertEquals(100 to 200, size(go(true, 0)))
        // Input that cannot be decoded gives null.
        assertNull(go(false, 0, byteArrayOf(1)))
        compress.LogSettings.enabled = true
        // An unknown format gives null. Logging is on only around this call, and the message is
        // checked afterwards under the plugin's tag.
        assertNull(go(false, 42))
        compress.LogSettings.enabled = false
        assertEquals("No support format.", ShadowLog.getLogsForTag("flutter_image_compress").last().msg)
    }

    @Test fun finishJob() {
        val s = JobInfoSchedulerService()
        // Kind 1 finishes the job without asking for a reschedule.
        run(s, JobParameters(null, "n", 7, PersistableBundle(), Bundle(), null, 0, false, false, false, null, null, null), 1)
        Shadows.shadowOf(s).run { assertTrue(getIsJobFinished() && !getIsRescheduleNeeded()) }
    }

    @Test fun provide() {
        val p = DeferredProvider()
        val v = ValueProvider { 1 }
        p.handler = DeferredHandler { log += it }
        // Kind 2 sets the delegate, hands it to the waiting handler and drops the handler. A
        // second provide throws.
        run(p, v, 2)
        assertTrue(p.delegate === v && p.handler == null && p.get() == 1 && log == listOf(v))
        assertEquals("provide() can be called only once.", assertThrows(IllegalStateException::class.java) { run(p, v, 2) }.message)
    }

    @Test fun lazySet() {
        val a = ValueProvider { 1 }
        val set = LazySet(listOf())
        run(set, a, 3)
        // Kind 3 only records the provider while the set is still unbuilt.
        assertTrue(set.providers == setOf(a) && set.actualSet == null)
        assertEquals(setOf(1), set.get())
        // Once get has built the set, a newly added provider's value joins it at once.
        run(set, ValueProvider { 2 }, 3)
        assertEquals(setOf(1, 2), set.actualSet)
    }

    // Kind 4 hands the event to the handler that is the entry's key.
    @Test fun event() = delivered(mapOf(EventHandler { log += it } to 0).entries.first(), Event(1), 4)

    @Test fun priority() {
        // Kind 5 on a fresh thread runs the Runnable on that thread at the factory's priority 10.
        Thread { run(PriorityThreadFactory(10, StrictMode.ThreadPolicy.LAX), Runnable { log += Process.getThreadPriority(Process.myTid()) }, 5) }.apply { start(); join() }
        assertEquals(listOf(10), log)
    }

    @Test fun scheduled() {
        // Kind 6 runs the callable and completes the call's future with its value or its
        // exception.
        fun call(c: Callable<*>) = ScheduledCall(DelegatingFuture()).also { run(c, it, 6) }.future
        assertEquals(1, call { 1 }.get())
        // The thrown exception surfaces as the cause of an ExecutionException.
        assertTrue(assertThrows(ExecutionException::class.java) { call { throw IOException() }.get() }.cause is IOException)
    }

    @Test fun intent() = delivered(IntentHandler { log += it }, Intent(), 7)

    @Test fun source() {
        // Kind 8 completes the source with the computed value, or fails it with the thrown
        // exception.
        run(ResultSource { 7 }, ok, 8)
        run(ResultSource { throw IOException() }, bad, 8)
        assertTrue(ok.task.result == 7 && bad.task.exception is IOException)
    }

    @Test fun entry() {
        lateinit var t: QueuedTask
        // lateinit lets the listener read t.entry. The log shows that kind 9 runs the entry's
        // runnable first, then the listener, with the entry already set.
        t = QueuedTask { log += t.entry }
        val e = TaskEntry({ log += 0 }, null, null)
        run(t, e, 9)
        assertEquals(listOf(0, e), log)
    }

    @Test fun activate() {
        val t = QueuedTask { log += 1 }
        val a = QueuedTask { log += 2 }
        val s = TaskScheduler().apply { pendingTasks += t; activeTasks += a; tasksById[0] = t }
        // A FAILED status with id 0, the same key as in tasksById.
        t.entry = TaskEntry({}, StatusHolder(TaskStatus.FAILED), 0)
        // Kind 10 moves t from pending to active and drops its id. It then runs t's listener,
        // followed by a's.
        run(s, t, 10)
        assertTrue(s.activeTasks == setOf(a, t) && s.pendingTasks.isEmpty() && s.tasksById.isEmpty() && log == listOf(1, 2))
    }

    @Test fun results() = delivered(ResultCallback(sink), listOf(1), 11)

    @Test fun shutdown() {
        // Kind 12 removes the plugin from instances and succeeds. Repeating it for a plugin no
        // longer there fails and leaves the other instances.
        val p = PluginState("a").also { run(it, ok, 12) }
        assertTrue(PluginState.instances.isEmpty() && ok.task.isSuccessful)
        PluginState("b")
        run(p, bad, 12)
        assertTrue(PluginState.instances.keys == setOf("b") && bad.task.exception is IllegalStateException)
    }

    @Test fun delete() {
        AppInstance("a")
        // Kind 13 deletes the named app once; the second call finds nothing and fails.
        run("a", ok, 13)
        run("a", bad, 13)
        assertTrue("a" !in AppRegistry.apps && ok.task.isSuccessful && bad.task.exception is IllegalStateException)
    }

    // Kind 14 counts the latch down to zero and appends the intent to the background executor's
    // messages.
    @Test fun message() = Intent().let { i ->
        assertEquals(0L, CountDownLatch(1).also { run(i, it, 14) }.count)
        assertSame(i, FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.messages.last())
    }

    // Kind 15 hands the task itself to the listener.
    @Test fun listener() = delivered(FutureListener { log += it }, SettableTask(Callable { 1 }), 15)

    @Test fun settable() {
        fun task(c: Callable<*>) = SettableTask(c).apply { run() }
        // A null result is held as BaseFuture.NULL_VALUE.
        assertTrue(task { 1 }.get() == 1 && task { null }.value === BaseFuture.NULL_VALUE)
        // A throwing callable surfaces as an ExecutionException with the original cause.
        assertTrue(assertThrows(ExecutionException::class.java) { task { throw IOException() }.get() }.cause is IOException)
        // Cancelling before run keeps the callable from ever running.
        assertTrue(SettableTask(Callable { log += 1 }).apply { cancel(false); run() }.isCancelled && log.isEmpty())
    }

    @Test fun jsChannel() {
        val r = Registrar(LocalBridge())
        // Decodes each message arriving on the channel's path with the registrar's codec.
        r.binaryMessenger.setMessageHandler("dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage") { m, _ -> log += r.codec().decodeMessage(m) }
        // Kind 17 posts "hi" for the channel registered under 3. identify turns the channel into
        // 3L, so the decoded message is [3L, "hi"].
        run(JavaScriptChannelImpl(ProxyApiImpl(r)).also { r.instances.add(3, it) }, "hi", 17)
        assertEquals(listOf(listOf(3L, "hi")), log)
    }
}
