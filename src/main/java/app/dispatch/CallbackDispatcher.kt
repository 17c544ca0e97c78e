/*
 * Routes many unrelated callback interfaces through one class. Each instance holds a target object
 * and an integer kind, and each overridden method casts target to the type that the method, and
 * often the kind, expects, then does one small action on it. Task and future completion, Sentry
 * consumers, suppliers and scope callbacks, view-class matching, worker completers, channel method
 * calls and key-event messages all enter here. Instances share no state beyond what their targets
 * hold, so whoever builds an instance must pair each kind with a target of the matching type, or
 * the cast in the chosen branch throws ClassCastException.
 */
package app.dispatch

import webview.NamedProxyApi
import webview.NamedProxyInstance
import webview.ProxyApi
import webview.ProxyApiImpl
import webview.ProxyInstance
import webview.Registrar

import android.util.Log
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth

import dev.fluttercommunity.workmanager.BackgroundWorker

import keyevent.KeyEventResponder

import io.sentry.ScopeCallback
import io.sentry.Scope
import io.sentry.TraceContextCallback
import io.sentry.IScope
import io.sentry.IScopeObserver
import io.sentry.Session
import io.sentry.SpanContext
import io.sentry.SpanId
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.SentryLevel

import apps.AppHandle
import channels.MessageListener
import common.Checks
import common.Reply
import concurrent.ObservableFuture
import continuations.ContinuationAdapter
import errors.ErrorWrapper
import futures.Completer
import futures.CompleterResolver
import handlers.MethodCallHandler
import handlers.ViewClassMatcher
import mfa.AuthResultCallback
import mfa.FactorAssertion
import mfa.FactorResolver
import mfa.PhoneAssertion
import mfa.PhoneCredential
import mfa.TotpAssertion
import multifactor.MultiFactorHost
import multifactor.ResultListener
import resolvers.FactorResolverImpl
import results.FutureListener
import results.ReplyResult
import results.ResultError
import results.ResultSink
import tasks.TaskResult
import text.StringOps
import tracing.TraceContext

import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.ExecutionException
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

import org.json.JSONException
import org.json.JSONObject

import multifactor.PhoneCredentialInput

class CallbackDispatcher : OnCompleteListener<Any?>, CompleterResolver, ViewClassMatcher, MethodCallHandler, FutureListener, MessageListener, io.sentry.util.Consumer<Any?>, TraceContextCallback, io.sentry.util.Supplier<Any?>, ScopeCallback {
    // Selects which of the callbacks this instance performs
    val kind: Int
    /**
     * The object every callback acts on; no method checks its type before casting, so its runtime
     * type decides whether a branch succeeds.
     */
    val target: Any

    constructor(target: Any, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Kinds 0 and 1 ignore the task's outcome entirely; only the default branch reads isSuccessful
     * and forwards the result or the exception.
     */
    override fun onComplete(task: Task<Any?>) {
        when (this.kind) {
            // Kind 0 signals the pending completion by setting a null result on its source,
            // whether the task succeeded or failed.
            0 -> {
                (this.target as PendingCompletion).source.trySetResult(null)
                return
            }
            // Kind 1 cancels the scheduled future with mayInterruptIfRunning false, so a run
            // already in progress is not interrupted.
            1 -> {
                (this.target as ScheduledFuture<*>).cancel(false)
                return
            }
            else -> {
                // Any kind other than 0 or 1 lands here and relays the task's outcome to a
                // TaskResult.
                val result = this.target as TaskResult
                if (task.isSuccessful) {
                    result.success(task.result)
                } else {
                    result.error(task.exception)
                }
                return
            }
        }
    }

    /**
     * The sink must be a ReplyResult, because every path casts it to that type before replying.
     */
    override fun onFutureDone(future: ObservableFuture) {
        val sink = this.target as ResultSink
        try {
            // get() blocks until the future finishes and is called only to learn the outcome; the
            // value is discarded, and success() sends no payload.
            future.get()
            (sink as ReplyResult).success()
        } catch (e: ExecutionException) {
            val cause = e.cause
            // The cause's message is reported, which is null when there is no cause or the cause
            // has no message.
            val error = ResultError("exception", cause?.message)
            (sink as ReplyResult).error(error)
        } catch (e: InterruptedException) {
            val error = ResultError("exception", e.message)
            (sink as ReplyResult).error(error)
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here for code further up the thread to see.
            Thread.currentThread().interrupt()
        }
    }

    override fun accept(obj: Any?) {
        when (this.kind) {
            // Kind 16 waits for the hint's flush; a timeout only logs a warning and does not fail
            // the caller.
            16 -> {
                val client = this.target as io.sentry.SentryClient
                val hint = obj as io.sentry.hints.Flushable
                if (!hint.waitFlush()) {
                    client.logger.log(SentryLevel.WARNING, "Timed out waiting for envelope submission.")
                }
                return
            }
            else -> {
                val transport = this.target as io.sentry.transport.Transport
                val envelope = obj as io.sentry.EnvelopeHint
                // Any other kind records the envelope's key in the hint's enqueued collection
                // before logging, which marks that envelope as enqueued.
                envelope.enqueued.add(envelope.key)
                transport.options.logger.log(SentryLevel.DEBUG, "Envelope enqueued")
                return
            }
        }
    }

    /**
     * The context argument is never read; the scope gets a newly built TraceContext instead.
     */
    override fun onTraceStart(context: TraceContext) {
        val scope = this.target as IScope
        val newContext = TraceContext(12)
        val scopeImpl = scope as Scope
        scopeImpl.traceContext = newContext
        // The span context is built from the new trace's ids with the string "default" and two
        // nulls, and it is tagged with origin "auto".
        val spanContext = SpanContext(newContext.traceId as io.sentry.protocol.SentryId, newContext.spanId as SpanId, "default", null, null)
        spanContext.origin = "auto"
        // Every registered scope observer receives the same span context, so each one sees the
        // trace that was just installed.
        for (observer: IScopeObserver in scopeImpl.options.scopeObservers) {
            observer.setTrace(spanContext, scopeImpl)
        }
    }

    /**
     * Returns true at the first class whose isInstance accepts the view. A null view never
     * matches, because isInstance(null) is false, and an empty array returns false.
     */
    override fun matchesViewClass(view: View?): Boolean {
        val classes = this.target as Array<Class<*>>
        var i = 0
        while (i < classes.size) {
            val viewClass = classes[i]
            if (viewClass.isInstance(view)) {
                return true
            }
            i++
        }
        return false
    }

    override fun get(): Any? {
        when (this.kind) {
            // Kind 18 reports whether a startup crash marker file existed and deletes it as it
            // goes, so a later call normally answers false.
            18 -> {
                val sentryAndroidOptions = this.target as SentryAndroidOptions
                var existed = false
                val outboxPath = sentryAndroidOptions.outboxPath
                // Without an outbox path there is no place to look, so the answer is false.
                if (outboxPath == null) {
                    sentryAndroidOptions.logger.log(SentryLevel.DEBUG, "Outbox path is null, the startup crash marker file does not exist")
                    return false
                }
                val file = File(outboxPath, "startup_crash")
                try {
                    if (file.exists()) {
                        if (!file.delete()) {
                            sentryAndroidOptions.logger.log(SentryLevel.ERROR, "Failed to delete the startup crash marker file. %s.", file.absolutePath)
                        }
                        // existed is set even when delete fails. For example, a present marker
                        // that cannot be deleted logs an error and still returns true.
                        existed = true
                    }
                } catch (e: Throwable) {
                    // Errors from exists or delete are logged and swallowed; the return value
                    // keeps whatever existed held when the error was thrown.
                    sentryAndroidOptions.logger.log(SentryLevel.ERROR, "Error reading/deleting the startup crash marker file on the disk", e)
                }
                return existed
            }
            else -> return (this.target as io.sentry.cache.EnvelopeCache).options.serializer
        }
    }

    /**
     * Hands the completer to the worker so that the worker can finish the future later, and
     * returns null as the result.
     */
    override fun setCallback(completer: Completer): Any? {
        (this.target as BackgroundWorker).completer = completer
        return null
    }

    override fun onMethodCall(message: Any?, reply: Reply) {
        when (this.kind) {
            // Kind 5 resolves a multi-factor sign-in from list positions: 0 is the resolver id, 1
            // is an optional phone credential input, and 2 is an assertion id that is read only
            // when no credential input is given.
            5 -> {
                val replies = ArrayList<Any?>()
                val args = message as ArrayList<Any?>
                val resolverId = args[0] as String?
                val credentialInput = args[1] as PhoneCredentialInput?
                val assertionId = args[2] as String?
                val replyResult = ReplyResult(replies, reply, 9)
                // An unknown resolver id gets a wrapped error reply and stops here, before any
                // assertion is built.
                val resolver = MultiFactorHost.resolvers.get(resolverId) as FactorResolver?
                if (resolver == null) {
                    replyResult.reply(ErrorWrapper.wrap(Exception("Resolver not found")))
                    return
                }
                val assertion: FactorAssertion?
                if (credentialInput != null) {
                    // A phone credential input takes precedence: its verification id and code form
                    // a fresh phone assertion instead of a stored one.
                    val credential = PhoneCredential.of(credentialInput.verificationId, credentialInput.code)
                    assertion = PhoneAssertion(credential)
                } else {
                    // A missing assertion id yields null here, which makes Checks.checkNotNull
                    // throw below instead of sending a reply.
                    assertion = MultiFactorHost.assertions.get(assertionId) as FactorAssertion?
                }
                val resolverImpl = resolver as FactorResolverImpl
                // The auth instance is looked up through the app named by the resolver, so the
                // sign-in runs against that app.
                val instance = FirebaseAuth.getInstance(AppHandle.getInstance(resolverImpl.appName))
                Checks.checkNotNull(assertion)
                val session = resolverImpl.session
                Checks.checkNotNull(session)
                val pendingSignIn = resolverImpl.pendingSignIn
                // The assertion type chooses the call; both branches require a non-empty session
                // token and pass the resolver's pending sign-in.
                val task = if (assertion is PhoneAssertion) {
                    val sessionToken = session.token
                    Checks.checkNotEmpty(sessionToken)
                    instance.e.zza(instance.app, pendingSignIn, assertion, sessionToken, AuthResultCallback(instance))
                } else {
                    if (assertion !is TotpAssertion) {
                        // Any other assertion type throws out of onMethodCall, so the channel gets
                        // no reply from this branch.
                        throw IllegalArgumentException("multiFactorAssertion must be either PhoneMultiFactorAssertion or TotpMultiFactorAssertion.")
                    }
                    val sessionToken = session.token
                    Checks.checkNotEmpty(sessionToken)
                    // The TOTP call also passes instance.tenantId, which the phone call does not.
                    instance.e.zza(instance.app, pendingSignIn, assertion, sessionToken, instance.tenantId, AuthResultCallback(instance))
                }
                // The sign-in task is continued through an adapter holding the resolver, and the
                // listener replies through replyResult once the combined task completes.
                task.continueWithTask(ContinuationAdapter(resolverImpl, 25)).addOnCompleteListener(ResultListener(replyResult, 15))
                return
            }
            10 -> {
                val args = message as List<Any?>
                // Position 0 carries the callback object itself, not an identifier.
                val callback = args[0] as WebChromeClient.CustomViewCallback
                // Any throwable becomes an error list via RuntimeHelpers.wrapError, so the channel
                // always gets exactly one reply.
                val response: List<Any?> = try {
                    // Tells the web view that the full-screen custom view was dismissed.
                    callback.onCustomViewHidden()
                    listOf(null)
                } catch (th: Throwable) {
                    io.sentry.android.replay.util.RuntimeHelpers.wrapError(th)
                }
                reply.reply(response)
                return
            }
            // Kind 11 registers a new proxy instance in the registrar's instance table under the
            // identifier chosen by the caller at position 0.
            11 -> {
                val api = this.target as ProxyApi
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val response: List<Any?> = try {
                    val instances = ((api as ProxyApiImpl).registrar as Registrar).instances
                    val apiImpl = api as ProxyApiImpl
                    // Any throwable from add is caught below and becomes the error reply instead
                    // of escaping the handler.
                    instances.add(identifier, ProxyInstance(apiImpl))
                    listOf(null)
                } catch (th: Throwable) {
                    io.sentry.android.replay.util.RuntimeHelpers.wrapError(th)
                }
                reply.reply(response)
                return
            }
            12 -> {
                val args = message as List<Any?>
                // Positions: 0 callback, 1 origin, 2 allow, 3 retain; invoke grants or denies
                // geolocation for that origin and, when retain is true, asks the web view to
                // remember the decision.
                val callback = args[0] as GeolocationPermissions.Callback
                val origin = args[1] as String
                val allow = args[2] as Boolean
                val retain = args[3] as Boolean
                val response: List<Any?> = try {
                    callback.invoke(origin, allow, retain)
                    listOf(null)
                } catch (th: Throwable) {
                    io.sentry.android.replay.util.RuntimeHelpers.wrapError(th)
                }
                reply.reply(response)
                return
            }
            else -> {
                // Every remaining kind follows the kind 11 pattern, but the stored instance also
                // carries the name from position 1.
                val api = this.target as NamedProxyApi
                val args = message as List<Any?>
                val identifier = args[0] as Long
                val name = args[1] as String
                val response: List<Any?> = try {
                    (api.registrar as Registrar).instances.add(identifier, NamedProxyInstance(name, api))
                    listOf(null)
                } catch (th: Throwable) {
                    io.sentry.android.replay.util.RuntimeHelpers.wrapError(th)
                }
                reply.reply(response)
                return
            }
        }
    }

    override fun run(scope: IScope) {
        when (this.kind) {
            19 -> {
                (this.target as AtomicReference<Any?>).set(Scope(scope as Scope))
                return
            }
            20 -> {
                val holder = this.target as io.sentry.android.core.AppStartState
                // Kind 20 acts only while startMillis is still 0, so a scope seen after the start
                // time has been recorded changes nothing.
                if (holder.startMillis.get() == 0L) {
                    val session: Session? = (scope as Scope).session
                    if (session != null) {
                        val started = session.started
                        // session.started is read and cloned twice, once to test it and once for the
                        // value; both reads must see a non-null date.
                        if ((if (started == null) null else started.clone() as Date) != null) {
                            val startTime: AtomicLong = holder.startMillis
                            var date: Date? = null
                            val startedAgain = session.started
                            if (startedAgain != null) {
                                date = startedAgain.clone() as Date
                            }
                            // Stores the session start as epoch milliseconds; for example, a start
                            // 1000 ms after the epoch stores 1000, and known is then set to true.
                            startTime.set(date!!.time)
                            holder.known.set(true)
                        }
                    }
                }
                return
            }
            21 -> {
                // Kind 21 only ever sets the flag to true when a session with a start date exists;
                // it never clears the flag.
                val atomicBoolean = this.target as AtomicBoolean
                val session: Session? = (scope as Scope).session
                if (session != null) {
                    val started = session.started
                    if ((if (started != null) started.clone() as Date else null) != null) {
                        atomicBoolean.set(true)
                    }
                }
                return
            }
            22 -> {
                val gestureTracker = this.target as io.sentry.android.core.internal.gestures.SentryGestureListener
                val scopeImpl = scope as Scope
                // The comparison and the clear run under scopeImpl.transactionLock, so no other holder of that
                // lock can change the transaction between them.
                synchronized(scopeImpl.transactionLock) {
                    // Kotlin == uses equals here, and the transaction is cleared only while the
                    // scope still holds the gesture tracker's active transaction, so a transaction
                    // started elsewhere stays.
                    if (scopeImpl.transaction == gestureTracker.activeTransaction) {
                        scopeImpl.clearTransaction()
                    }
                }
                return
            }
            23 -> {
                // Kind 23 only tags the scope with the buffer strategy's current replay id and
                // stores nothing on the strategy.
                val strategy = this.target as io.sentry.android.replay.capture.BufferCaptureStrategy
                val replayId: io.sentry.protocol.SentryId = strategy.currentReplayId()
                (scope as Scope).setReplayId(replayId)
                return
            }
            else -> {
                val strategy = this.target as io.sentry.android.replay.capture.SessionCaptureStrategy
                val replayId: io.sentry.protocol.SentryId = strategy.currentReplayId()
                val scopeImpl = scope as Scope
                // The replay id is set on the scope before the screen is read and passed to
                // strategy.storedValues.
                scopeImpl.setReplayId(replayId)
                val screen = scopeImpl.screen
                // The screen value is passed as both arguments to StringOps.lastSegment; a scope
                // with no screen stores null.
                val lastSegment: Any? = if (screen != null) StringOps.lastSegment(screen, screen) else null
                // The value is stored under the third stored property name (index 2).
                strategy.storedValues.set(io.sentry.android.replay.capture.BaseCaptureStrategy.storedPropertyNames[2], lastSegment)
                return
            }
        }
    }

    override fun onMessage(obj: Any?) {
        // target is another CallbackDispatcher whose own target must be the KeyEventResponder, so
        // onMessage reaches the responder through two casts.
        val dispatcher = this.target as CallbackDispatcher
        var handled = false
        // A null message, a missing "handled" key or a value that cannot be read as a boolean all
        // leave handled false; JSON errors are logged under "KeyEventChannel" rather than thrown.
        if (obj != null) {
            try {
                handled = (obj as JSONObject).getBoolean("handled")
            } catch (e: JSONException) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: $e")
            }
        }
        (dispatcher.target as KeyEventResponder).onHandled(handled)
    }
}
