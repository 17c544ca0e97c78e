package app.tasks

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.os.Bundle
import android.os.Looper
import android.os.PersistableBundle
import android.os.Process
import android.os.StrictMode
import appregistry.AppRegistry
import apps.AppInstance
import channels.ResultCallback
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource
import components.DeferredProvider
import components.LazySet
import config.LogConfig
import events.Event
import events.EventHandler
import executors.DelegatingFuture
import executors.PriorityThreadFactory
import futures.BaseFuture
import futures.ResultFuture
import futures.SettableTask
import inject.ValueProvider
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import messaging.LocalBridge
import messaging.MethodRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import plugin.PluginState
import queue.QueuedTask
import queue.StatusHolder
import queue.TaskEntry
import queue.TaskStatus
import receivers.IntentHandler
import scheduler.TaskScheduler
import scheduling.ScheduledCall
import sources.ResultSource
import tasks.TaskResult
import webview.JavaScriptChannelApi
import webview.JavaScriptChannelImpl
import webview.Registrar

@RunWith(RobolectricTestRunner::class)
class TaskDispatcherTest {
    private val log = mutableListOf<Any?>()
    private val sink = object : TaskResult {
        override fun success(result: Any?) { log += result }
        override fun error(e: Exception?) { log += e }
    }
    private val now = Executor { it.run() }

    private fun run(target: Any?, argument: Any?, kind: Int) = TaskDispatcher(target, argument, kind).run()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun compress() {
        val ctx = RuntimeEnvironment.getApplication()
        val file = File(ctx.cacheDir, "in.jpg")
        file.outputStream().use { Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        ExifInterface(file.path).apply { setAttribute("Orientation", "6"); setAttribute("Make", "RoboCam"); saveAttributes() }
        val src = file.readBytes()
        fun go(bytes: ByteArray, rotate: Int, exif: Boolean, format: Int, keep: Boolean = false): ByteArray? {
            log.clear()
            run(CompressRequest(MethodRequest("compressWithList", listOf(bytes, 100, 100, 90, rotate, exif, format, keep, 1)), sink), ctx, 0)
            return log.single() as ByteArray?
        }
        fun size(b: ByteArray?) = BitmapFactory.decodeByteArray(b, 0, b!!.size).let { it.width to it.height }
        val jpeg = go(src, 0, false, 0)
        assertEquals(listOf(0xFF, 0xD8), jpeg!!.take(2).map { it.toInt() and 0xFF })
        assertEquals(200 to 100, size(jpeg))
        val png = go(src, 0, false, 1)
        assertEquals("PNG", String(png!!, 1, 3))
        assertEquals(200 to 100, size(png))
        assertEquals(100 to 200, size(go(src, 90, false, 0)))
        val kept = go(src, 0, true, 0, true)
        assertEquals(100 to 200, size(kept))
        File(ctx.cacheDir, "out.jpg").apply { writeBytes(kept!!) }.let { assertEquals("RoboCam", ExifInterface(it.path).getAttribute("Make")) }
        LogConfig.enabled = true
        assertNull(go(src, 0, false, 42))
        assertEquals("No support format.", ShadowLog.getLogsForTag("flutter_image_compress").last().msg)
        LogConfig.enabled = false
        assertNull(go(byteArrayOf(1, 2, 3), 0, false, 0))
    }

    @Test
    fun finishJob() {
        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).create().get()
        service.onStartJob(JobParameters(null, "ns", 7, PersistableBundle(), Bundle(), null, 0, false, false, false, null, null, null))
        idle()
        assertTrue(shadowOf(service as JobService).getIsJobFinished())
        assertFalse(shadowOf(service as JobService).getIsRescheduleNeeded())
    }

    @Test
    fun provideOnce() {
        val provider = DeferredProvider()
        val value = ValueProvider { "v" }
        run(provider, value, 2)
        assertSame(value, provider.delegate)
        assertNull(provider.handler)
        assertEquals("v", provider.get())
        val e = assertThrows(IllegalStateException::class.java) { run(provider, ValueProvider { "w" }, 2) }
        assertEquals("provide() can be called only once.", e.message)
        assertSame(value, provider.delegate)
    }

    @Test
    fun lazySet() {
        val a = ValueProvider { "a" }
        val b = ValueProvider { "b" }
        val set = LazySet(listOf(a))
        run(set, b, 3)
        assertEquals(setOf(a, b), set.providers)
        assertNull(set.actualSet)
        assertEquals(setOf("a", "b"), set.get())
        run(set, ValueProvider { "c" }, 3)
        assertEquals(setOf("a", "b", "c"), set.actualSet)
    }

    @Test
    fun callbacks() {
        val event = Event(String::class.java, "x")
        run(mapOf(EventHandler { log += it } to now).entries.first(), event, 4)
        val intent = Intent("t1.X")
        run(IntentHandler { log += it }, intent, 7)
        run(ResultCallback(sink), listOf(1, 2), 11)
        assertEquals(listOf(event, intent, listOf(1, 2)), log)
    }

    @Test
    fun priorityThread() {
        val policy = StrictMode.ThreadPolicy.Builder().detectAll().build()
        PriorityThreadFactory(10, policy, "p").newThread {
            log += Process.getThreadPriority(Process.myTid())
            log += StrictMode.getThreadPolicy().toString()
        }.apply { start(); join() }
        assertEquals(listOf(10, policy.toString()), log)
    }

    @Test
    fun scheduledCall() {
        val ok = ScheduledCall(DelegatingFuture())
        run(Callable { 42 }, ok, 6)
        assertEquals(42, ok.future.get())
        val bad = ScheduledCall(DelegatingFuture())
        run(Callable { throw IOException("boom") }, bad, 6)
        assertEquals("boom", assertThrows(ExecutionException::class.java) { bad.future.get() }.cause!!.message)
    }

    @Test
    fun tasks() {
        val ok = TaskCompletionSource<Any?>()
        run(ResultSource { 7 }, ok, 8)
        assertEquals(7, ok.task.result)
        val boom = IOException()
        val bad = TaskCompletionSource<Any?>()
        run(ResultSource { throw boom }, bad, 8)
        assertSame(boom, bad.task.exception)
    }

    @Test
    fun queue() {
        lateinit var t: QueuedTask
        t = QueuedTask { log += t.entry }
        val entry = TaskEntry({ log += "action" }, null, null)
        run(t, entry, 9)
        assertEquals(listOf("action", entry), log)
    }

    @Test
    fun activate() {
        val t = QueuedTask { log += "t" }
        val a1 = QueuedTask { log += "a1" }
        val s = TaskScheduler().apply { pendingTasks += t; activeTasks += a1; tasksById["k"] = t }
        t.entry = TaskEntry({}, StatusHolder(TaskStatus.FAILED), "k")
        run(s, t, 10)
        assertEquals(setOf(a1, t), s.activeTasks)
        assertTrue(s.pendingTasks.isEmpty() && s.tasksById.isEmpty())
        assertEquals(listOf("t", "a1"), log)
        s.tasksById["k"] = t
        t.entry = TaskEntry({}, StatusHolder(TaskStatus.RUNNING), "k")
        run(s, t, 10)
        assertSame(t, s.tasksById["k"])
    }

    @Test
    fun shutdownPlugin() {
        val state = PluginState("a")
        val ok = TaskCompletionSource<Any?>()
        run(state, ok, 12)
        assertTrue(PluginState.instances.isEmpty() && ok.task.isSuccessful)
        PluginState("b")
        val bad = TaskCompletionSource<Any?>()
        run(state, bad, 12)
        assertEquals(setOf("b"), PluginState.instances.keys)
        assertTrue(bad.task.exception is IllegalStateException)
    }

    @Test
    fun deleteApp() {
        AppInstance("foo")
        val ok = TaskCompletionSource<Any?>()
        run("foo", ok, 13)
        assertFalse("foo" in AppRegistry.apps)
        assertTrue(ok.task.isSuccessful)
        val bad = TaskCompletionSource<Any?>()
        run("nope", bad, 13)
        assertTrue(bad.task.exception is IllegalStateException)
    }

    @Test
    fun backgroundMessage() {
        val latch = CountDownLatch(1)
        val intent = Intent("fcm")
        run(intent, latch, 14)
        assertEquals(0, latch.count)
        assertSame(intent, FlutterFirebaseMessagingBackgroundService.D.messages.last())
    }

    @Test
    fun settableTask() {
        val task = SettableTask(Callable { "ok" })
        task.addListener({ log += it }, now)
        task.run()
        assertEquals(listOf<ResultFuture>(task), log)
        assertEquals("ok", task.get())
        val none = SettableTask(Callable { null }).apply { run() }
        assertSame(BaseFuture.NULL_VALUE, none.value)
        assertNull(none.get())
        val failed = SettableTask(Callable { throw IOException() }).apply { run() }
        assertTrue(assertThrows(ExecutionException::class.java) { failed.get() }.cause is IOException)
        val cancelled = SettableTask(Callable { log += "ran" }).apply { cancel(false); run() }
        assertTrue(cancelled.isCancelled && log.size == 1)
    }

    @Test
    fun javaScriptChannel() {
        val bridge = LocalBridge()
        val registrar = Registrar(bridge)
        val name = "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage"
        bridge.setMessageHandler(name) { message, reply ->
            log += registrar.codec().decodeMessage(message)
            reply.reply(registrar.codec().encodeMessage(listOf(null)))
        }
        val channel = JavaScriptChannelImpl(JavaScriptChannelApi(registrar))
        registrar.instances.add(3, channel)
        channel.postMessage("hi")
        idle()
        assertEquals(listOf(listOf(3L, "hi")), log)
    }
}
