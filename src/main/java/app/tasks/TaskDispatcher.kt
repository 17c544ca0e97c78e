/*
 * Runs one of many small deferred actions picked by kind, so one Runnable type can be posted to
 * executors, handlers or threads for unrelated jobs. The constructor only stores an untyped target
 * and argument, and run() casts both to the types that branch expects, so a mismatched pair fails
 * with a ClassCastException only when run() executes. The branches cover image compression
 * replies, job completion, provider hand-over, task-queue bookkeeping, plugin and messaging calls,
 * and Sentry integration hooks. Several branches settle a future or TaskCompletionSource with
 * either the computed value or the caught exception, so the waiting side is not left pending when
 * that work throws an Exception.
 */
package app.tasks

import webview.JavaScriptChannelImpl
import webview.ProxyApiRegistrar
import webview.ReplyCallback

import futures.BaseFuture
import futures.Cancellation
import futures.Failure
import futures.ResultFuture
import futures.SettableTask

import queue.QueuedTask
import queue.TaskEntry

import scheduling.ScheduledCall

import android.app.Application
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.os.Process
import android.os.StrictMode
import android.view.Choreographer

import components.DeferredProvider
import components.LazySet

import executors.DelegatingFuture
import executors.PriorityThreadFactory

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.tasks.TaskCompletionSource

import deferred.DeferredHandler

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import io.sentry.OptionsHolder
import io.sentry.ILogger
import io.sentry.IHub
import io.sentry.SentryEnvelope
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.ShutdownHookIntegration
import io.sentry.SpotlightIntegration
import io.sentry.SentryExecutorService
import io.sentry.W_2
import io.sentry.android.core.AppLifecycleIntegration
import io.sentry.android.core.SentryPerformanceProvider
import io.sentry.android.core.TempSensorBreadcrumbsIntegration
import io.sentry.android.core.PerformanceActivityCallbacks
import io.sentry.StaticHelpers
import io.sentry.l_2

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPOutputStream

import receivers.IntentHandler

import util.Helpers

import inject.ValueProvider
import events.Event
import events.EventHandler
import sources.ResultSource
import scheduler.TaskScheduler
import channels.ResultCallback
import plugin.PluginState
import apps.AppInstance
import listeners.FutureListener
import messaging.Channels
import channel.BasicChannel
import exif.ExifReader
import formats.FormatRegistry
import compressors.Compressor
import config.LogConfig

/**
 * kind selects a branch of run(): 0 through 28 each have their own branch, and any other value
 * runs the final else branch.
 */
class TaskDispatcher(@JvmField val target: Any?, @JvmField val argument: Any?, @JvmField val kind: Int) : Runnable {
    /**
     * Hands the new provider to a DeferredProvider and to its pending handler. The handler is read
     * and cleared under the same lock that sets the delegate, so it is taken at most once. A null
     * handler makes the final !! throw.
     */
    private fun deliverResult() {
        val provider = this.target as DeferredProvider
        val newProvider = argument as ValueProvider
        // A delegate other than EMPTY means a provider was already set, so a repeated call is
        // refused before the handler or delegate is touched.
        if (provider.delegate !== DeferredProvider.EMPTY) {
            throw IllegalStateException("provide() can be called only once.")
        }
        val handler: DeferredHandler?
        synchronized(provider) {
            handler = provider.handler
            provider.handler = null
            provider.delegate = newProvider
        }
        handler!!.handle(newProvider)
    }

    override fun run() {
        // Stays null; it serves only as the fallback key that kind 10 removes from tasksById when
        // the entry has disappeared.
        val missingId: Int? = null
        // Starts at 0 and is changed only by kind 0, when EXIF reading is requested and succeeds.
        var rotation = 0
        when (this.kind) {
            0 -> {
                // Kind 0: the argument list has fixed positions 0 to 8 (bytes, minWidth,
                // minHeight, quality, rotate, EXIF flag, formatId, keepExif, sampleSize), and a
                // wrong type at any position throws before any reply is sent.
                val request = this.target as CompressRequest
                val context = this.argument as Context
                val list = request.call.arguments as List<*>
                val bytes = list[0] as ByteArray
                val minWidth = list[1] as Int
                val minHeight = list[2] as Int
                val quality = list[3] as Int
                val rotate = list[4] as Int
                val readExifRotation = list[5] as Boolean
                val formatId = list[6] as Int
                val keepExif = list[7] as Boolean
                val sampleSize = list[8] as Int
                var width = minWidth
                if (readExifRotation) {
                    // A failed EXIF read is ignored and rotation stays 0, so compression continues
                    // with only the caller's rotate value.
                    try {
                        rotation = ExifReader(ByteArrayInputStream(bytes)).rotationDegrees()
                    } catch (exception: Exception) {
                    }
                }
                // Example: minWidth 800 and minHeight 600 with an EXIF rotation of 90 passes width
                // 600 and height 800 to compress; with rotation 0 they pass through unchanged.
                val height: Int
                // A quarter turn swaps width and height
                if (rotation == 90 || rotation == 270) {
                    height = minWidth
                    width = minHeight
                } else {
                    height = minHeight
                }
                // An unknown formatId gives null, and the caller then receives a null reply
                // instead of an error.
                val format = FormatRegistry.handlers.get(formatId) as Compressor?
                if (format == null) {
                    StaticHelpers.logInfo("No support format.")
                    request.reply(null)
                } else {
                    // Example: rotate 90 plus EXIF rotation 270 gives angle 360; the sum is passed
                    // on as is, without reduction modulo 360.
                    val angle = rotate + rotation
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    // After the format lookup the request gets exactly one reply: the compressed
                    // bytes on success, or null when compress throws any Exception.
                    try {
                        format.compress(context, bytes, byteArrayOutputStream, width, height, quality, angle, keepExif, sampleSize)
                        request.reply(byteArrayOutputStream.toByteArray())
                    } catch (e: Exception){
                        if (LogConfig.enabled) {
                            e.printStackTrace()
                        }
                        request.reply(null)
                    }
                    finally {
                        byteArrayOutputStream.close()
                    }
                }
            }
            1 -> {
                // Kind 1: passing false as needsReschedule reports the job as finished, and the
                // scheduler is not asked to run it again.
                val service: JobService = this.target as JobInfoSchedulerService
                val params = this.argument as JobParameters
                service.jobFinished(params, false)
            }
            2 -> {
                // Kind 2: see deliverResult for the single hand-over rule.
                deliverResult()
            }
            3 -> {
                // Kind 3: until actualSet exists, providers are queued for later; after that, the
                // value is fetched at once with get() and added. Both paths hold the LazySet lock,
                // so a provider cannot be lost between the null check and the add.
                val lazySet = this.target as LazySet
                val provider = this.argument as ValueProvider
                synchronized(lazySet) {
                    if (lazySet.actualSet == null) {
                        lazySet.providers.add(provider)
                    } else {
                        lazySet.actualSet.add(provider.get())
                    }
                }
            }
            4 -> {
                // Kind 4: the handler is taken from the entry's key, not its value, and receives
                // the event directly.
                val entry = this.target as Map.Entry<*, *>
                val event = this.argument as Event
                (entry.key as EventHandler).handle(event)
            }
            5 -> {
                // Kind 5: thread priority and the optional StrictMode policy are applied to the
                // current thread before the wrapped runnable, so they are in effect for its whole
                // run; neither is restored afterwards.
                val factory = this.target as PriorityThreadFactory
                val runnable = this.argument as Runnable
                Process.setThreadPriority(factory.priority)
                val policy = factory.threadPolicy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                runnable.run()
            }
            6 -> {
                // Kind 6: the delegating future receives either the callable's result or the
                // Exception it threw.
                val callable = this.target as Callable<*>
                val call = this.argument as ScheduledCall
                try {
                    val result = callable.call()
                    val future = call.future as DelegatingFuture
                    future.set(result)
                } catch (e: Exception) {
                    val future = call.future as DelegatingFuture
                    future.setException(e)
                }
            }
            7 -> {
                (this.target as IntentHandler).handle(this.argument as Intent)
            }
            8 -> {
                // Kind 8: compute() runs on this thread, and its value or its Exception settles
                // the completion source.
                val source = this.target as ResultSource
                val completion = this.argument as TaskCompletionSource<Any?>
                try {
                    completion.setResult(source.compute())
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }
            9 -> {
                // Kind 9: the action runs first, then entry is recorded on the task, then the
                // listener is called, so the listener sees the new entry. If the action throws,
                // neither the entry nor the listener is updated.
                val task = this.target as QueuedTask
                val entry = this.argument as TaskEntry
                entry.action.run()
                task.entry = entry
                task.listener.run()
            }
            10 -> {
                // Kind 10: everything below runs under the scheduler's lock. The task moves from
                // pending to active, and activeBefore is a copy taken before the add, so the loop
                // is unaffected by changes that update() makes to activeTasks.
                val scheduler = this.target as TaskScheduler
                val task = this.argument as QueuedTask
                synchronized(scheduler) {
                    val activeBefore = HashSet(scheduler.activeTasks as Set<*>)
                    (scheduler.pendingTasks as MutableSet<QueuedTask?>).remove(task)
                    (scheduler.activeTasks as MutableSet<QueuedTask?>).add(task)
                    val entry = task.entry
                    val holder = entry?.holder
                    // A task with no entry, no holder, or a holder whose status is not active
                    // loses its id mapping in tasksById, provided the entry reports an id.
                    if (entry == null || holder == null || !holder.status.isActive()) {
                        val currentEntry = task.entry
                        if ((if (currentEntry != null) currentEntry.id() else null) != null) {
                            val tasksById = scheduler.tasksById as MutableMap<Any?, QueuedTask?>
                            val lastEntry = task.entry
                            tasksById.remove(if (lastEntry != null) lastEntry.id() else missingId)
                        }
                    }
                    // The moved task is updated first, then each task that was active before it
                    // was added.
                    scheduler.update(task)
                    for (queued in activeBefore) {
                        scheduler.update(queued as QueuedTask)
                    }
                }
            }
            11 -> {
                // Kind 11: the whole result list is passed to success() as a single value.
                val callback = this.target as ResultCallback
                val results = this.argument as List<*>
                callback.result.success(results)
            }
            12 -> {
                // Kind 12: instances is cleared only after shutdown() returns, so a throwing
                // shutdown leaves the map as it was and the completion receives the exception
                // instead.
                val state = this.target as PluginState
                val completion = this.argument as TaskCompletionSource<Any?>
                try {
                    state.shutdown()
                    PluginState.instances.clear()
                    completion.setResult(null)
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }
            13 -> {
                val appName = this.target as String
                val completion = this.argument as TaskCompletionSource<Any?>
                try {
                    // An IllegalStateException from delete() is swallowed and the completion still
                    // gets null. A failure in getInstance, or any other Exception, goes to
                    // setException.
                    val app = AppInstance.getInstance(appName)
                    try {
                        app.delete()
                    } catch (e: IllegalStateException) {

                    }
                    completion.setResult(null)
                } catch (e: Exception) {
                    completion.setException(e)
                }
            }
            14 -> {
                // Kind 14: the intent and the latch are passed together to the background
                // executor's Dart callback call.
                val intent = this.target as Intent
                val latch = this.argument as CountDownLatch
                FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.executeDartCallbackInBackgroundIsolate(intent, latch)
            }
            15 -> {
                (this.target as FutureListener).onComplete(this.argument as ResultFuture)
            }
            16 -> {
                // Kind 16: nothing runs if the future is already cancelled. casValue succeeds only
                // while the value is still null, so if another completion or cancellation wins the
                // race, this result is dropped and complete() runs only for the winner. A null
                // result is stored as NULL_VALUE, because null marks an unset future.
                val future: BaseFuture = this.target as SettableTask
                val callable = this.argument as Callable<*>
                if (future.value !is Cancellation) {
                    try {
                        val result = callable.call()
                        val value = result ?: BaseFuture.NULL_VALUE
                        if (BaseFuture.ATOMIC_HELPER.casValue(future, null, value)) {
                            BaseFuture.complete(future)
                        }
                    } catch (th: Throwable) {
                        val failure = Failure(th)
                        if (BaseFuture.ATOMIC_HELPER.casValue(future, null, failure)) {
                            BaseFuture.complete(future)
                        }
                    }
                }
            }
            17 -> {
                // Kind 17: the two-element array carries the channel first and the message second,
                // and becomes the argument list for postMessage.
                val messageArgs = arrayOfNulls<Any>(2)
                val channel = this.target as JavaScriptChannelImpl
                val message = this.argument as String
                val callback = ReplyCallback(22)
                val api = channel.api
                messageArgs[0] = channel
                messageArgs[1] = message
                val registrar = api.registrar as ProxyApiRegistrar
                val codec = registrar.codec()
                // The same channel name serves as the send key and as the name of the BasicChannel
                // built on the registrar's binary messenger and codec.
                Channels.send(callback, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", 9, BasicChannel(registrar.binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", codec, null), Helpers.asList(messageArgs))
            }

            18 -> {
                (this.target as l_2).g(this.argument as W_2)
            }

            19 -> {
                // Kind 19: the executor is closed with the shutdown timeout from the integration's
                // own options, not from a passed-in value.
                val integration = this.target as OptionsHolder
                (this.argument as SentryExecutorService).close(integration.options.shutdownTimeoutMillis)
            }

            // Kind 20: the hub is flushed, waiting at most flushTimeoutMillis from the given
            // options.
            20 -> {
                (this.target as IHub).flush((this.argument as SentryOptions).flushTimeoutMillis)
            }

            21 -> {
                // Kind 21: the debug log and the integration registration come after
                // addShutdownHook, so they happen only when installing the hook did not throw.
                val integration = this.target as ShutdownHookIntegration
                val options = this.argument as SentryOptions
                val thread = integration.thread
                integration.runtime.addShutdownHook(thread)
                options.logger.log(SentryLevel.DEBUG, "ShutdownHookIntegration installed.")
                Helpers.registerIntegration("ShutdownHook")
            }

            22 -> {
                // Kind 22: missing options throw inside the outer try and end up logged as a
                // connection error, not rethrown.
                val integration = this.target as SpotlightIntegration
                val envelope = this.argument as SentryEnvelope
                try {
                    val options = integration.options
                    if (options == null) {
                        throw IllegalArgumentException("SentryOptions are required to send envelopes.")
                    }
                    // Without a configured spotlight URL, a default is chosen by Platform.isAndroid.
                    val connection = SpotlightIntegration.createConnection(if (options.spotlightConnectionUrl != null) integration.options.spotlightConnectionUrl else if (io.sentry.util.Platform.isAndroid) "http://10.0.2.2:8969/stream" else "http://localhost:8969/stream")
                    // The envelope is serialized through a GZIPOutputStream directly onto the
                    // connection's output stream, and use closes the gzip stream before the output
                    // stream.
                    try {
                        connection.outputStream.use { outputStream ->
                            GZIPOutputStream(outputStream).use { stream ->
                                integration.options.serializer.serialize(envelope, stream)
                            }
                        }
                    } catch (e: Throwable) {
                        integration.logger.log(SentryLevel.ERROR, "An exception occurred while submitting the envelope to the Sentry server.", e)
                    } finally {
                        // The finally block reads the response code even after a failed write; if
                        // that read throws an Exception, the outer catch logs it as a connection
                        // error.
                        val responseCode = connection.responseCode
                        integration.logger.log(SentryLevel.DEBUG, "Envelope sent to spotlight: %d", responseCode)
                        SpotlightIntegration.closeAndDisconnect(connection)
                    }
                } catch (exception: Exception) {
                    integration.logger.log(SentryLevel.ERROR, "An exception occurred while creating the connection to spotlight.", exception)
                }
            }

            23 -> {
                // Kind 23: records the current time as the last heartbeat and resets reported to
                // false.
                val monitor = this.target as io.sentry.android.core.ANRWatchDog
                val transport = this.argument as io.sentry.transport.CurrentDateProvider
                monitor.lastHeartbeatMillis = transport.currentTimeMillis()
                monitor.reported.set(false)
            }

            24 -> {
                (this.target as AppLifecycleIntegration).register(this.argument as IHub)
            }

            25 -> {
                // Kind 25: compareAndSet lets the body run at most once per AtomicBoolean, however
                // many times this is posted. Both spans are stopped under the provider's lock, and
                // the activity callbacks are unregistered only when both the application and the
                // callbacks are set.
                val callbacks = this.target as PerformanceActivityCallbacks
                val started = this.argument as AtomicBoolean
                if (started.compareAndSet(false, true)) {
                    val provider: SentryPerformanceProvider = callbacks.provider
                    synchronized(provider) {
                        val metrics = io.sentry.android.core.performance.AppStartMetrics.getInstance()
                        metrics.sdkInitSpan.stop()
                        metrics.appStartSpan.stop()
                        val application: Application? = provider.app
                        if (application != null) {
                            val lifecycleCallbacks = provider.activityCallbacks
                            if (lifecycleCallbacks != null) {
                                application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
                            }
                        }
                    }
                }
            }

            26 -> {
                // Kind 26: options are passed to register() unchanged.
                val integration = this.target as TempSensorBreadcrumbsIntegration
                val options = this.argument as SentryOptions
                // closed is checked under the lock, so register() is not called once closed is set.
                synchronized(integration.lock) {
                    if (!integration.closed) {
                        integration.register(options)
                    }
                }
            }

            27 -> {
                // Kind 27: the Choreographer is taken for whichever thread runs this branch.
                val collector = this.target as io.sentry.android.core.internal.util.SentryFrameMetricsCollector
                val logger = this.argument as ILogger
                try {
                    // Choreographer.getInstance() throws on a thread without a Looper. The error
                    // is logged and choreographer is left unset.
                    collector.choreographer = Choreographer.getInstance()
                } catch (e: Throwable) {
                    logger.log(SentryLevel.ERROR, "Error retrieving Choreographer instance. Slow and frozen frames will not be reported.", e)
                }
            }

            28 -> {
                // Kind 28: the observer and breadcrumb are passed to a static helper rather than
                // to an instance method.
                io.sentry.android.ndk.NdkScopeObserver.addBreadcrumb(this.target as io.sentry.android.ndk.NdkScopeObserver, this.argument as io.sentry.Breadcrumb)
            }

            else -> {
                // Any kind outside 0 to 28 lands here, so the target and argument must be an
                // NdkScopeObserver and a User.
                io.sentry.android.ndk.NdkScopeObserver.setUser(this.target as io.sentry.android.ndk.NdkScopeObserver, this.argument as io.sentry.protocol.User)
            }
        }
    }
}
