/*
 * StaticHelpers gathers unrelated static helpers. Hint lookups all read the "sentry:typeCheckHint"
 * entry under the hint's monitor. Task starters such as runBlocking, withContext, withTimeout,
 * launch and async merge execution contexts and return either a result or the suspend marker.
 * Other helpers cover Android logging guarded by isLoggable or a flag, channel and argument
 * plumbing, feature lookups, and small numeric and string utilities. Methods that run blocks catch
 * every Throwable and rethrow it through sneakyThrow, so checked exceptions escape undeclared.
 * Several checks end in throwClassCast, which always throws.
 */
package io.sentry;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.locks.LockSupport;
import java.util.regex.Pattern;

import kotlin.Function;
import kotlin.Lazy;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.functions.Function6;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.internal.markers.KMutableMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers with no shared state; the class has no fields, so each method stands on its own.
 */
public abstract class StaticHelpers {
    public static core.LockingLazy synchronizedLazy(Function0 initializer) {
        // A null initializer fails here, before any LockingLazy is built.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(initializer, "initializer");
        return new core.LockingLazy(initializer);
    }

    /**
     * Logs only when LogSettings.enabled is set; a null message is written as the text "null"
     * because Log.i does not accept a null message.
     */
    public static final void logInfo(String message) {
        if (!compress.LogSettings.enabled) {
            return;
        }
        Log.i("flutter_image_compress", message == null ? "null" : message);
    }

    /**
     * Runs block on a new task and blocks the calling thread until it finishes, serving this
     * thread's event loop meanwhile; returns the block's value or throws its failure.
     */
    public static Object runBlocking(Function2 block) {
        try {
            execution.EmptyContext emptyContext = execution.EmptyContext.INSTANCE;
            Thread currentThread = Thread.currentThread();
            execution.InterceptorKey interceptorKey = execution.InterceptorKey.INSTANCE;
            coroutines.TaskLoop currentLoop = coroutines.LoopHolder.currentLoop();
            execution.ExecutionContext newContext = support.ContextTools.mergeContexts(emptyContext, currentLoop, true);
            scheduling.DefaultPool defaultPool = coroutines.DispatcherHolder.DEFAULT;
            // The default pool is added only when the context is not already that pool and has no
            // interceptor of its own, so the task always has somewhere to dispatch.
            execution.ExecutionContext taskContext = newContext != defaultPool && newContext.get(interceptorKey) == null
                    ? newContext.plus(defaultPool) : newContext;
            coroutines.BlockingTask task = new coroutines.BlockingTask(taskContext, currentThread, currentLoop);
            task.start(1, task, block);
            coroutines.TaskLoop loop = task.eventLoop;
            if (loop != null) {
                // The use count keeps the loop in use while this call serves it; the decrement in
                // the finally below releases it on every exit path.
                loop.incrementUse(false);
            }
            // Runs queued events on this thread until the task leaves its pending state.
            parking:
            {
                try {
                    // Thread.interrupted() also clears the flag, so the InterruptedException
                    // thrown below is the only trace left of the interrupt.
                    while (!Thread.interrupted()) {
                        // The value from processNext bounds how long the thread parks; with no
                        // loop it parks with no practical limit.
                        long parkNanos = loop != null ? loop.processNext() : Long.MAX_VALUE;
                        // The state is checked after processing and before parking, so a task
                        // finished by the last processed event is not waited on.
                        if (!(task.getState() instanceof coroutines.PendingState)) {
                            // break parking jumps past the interrupt path to the result handling.
                            // Leaving the while any other way means the thread was interrupted.
                            break parking;
                        }
                        // The task is passed as the park blocker, so thread dumps show what this
                        // thread waits on. parkNanos may also return early, which the loop absorbs
                        // by checking again.
                        LockSupport.parkNanos(task, parkNanos);
                    }
                    // Interruption cancels the task with the same exception that is then thrown,
                    // so the block sees the cancellation and the caller sees the interrupt.
                    InterruptedException interrupted = new InterruptedException();
                    task.cancelWith(interrupted);
                    throw interrupted;
                } finally {
                    if (loop != null) {
                        loop.decrementUse(false);
                    }
                }
            }
            // A failed task is unwrapped to its cause and rethrown; any other state is the block's
            // result.
            Object result = coroutines.JobStates.unbox(task.getState());
            coroutines.FailedResult failed;
            if (result instanceof coroutines.FailedResult) {
                failed = (coroutines.FailedResult) result;
            } else {
                failed = null;
            }
            if (failed != null) {
                throw failed.cause;
            }
            return result;
        } catch (Throwable thrown) {
            // sneakyThrow rethrows checked exceptions unchanged without declaring them.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Calls callback only when the stored type-check hint is non-null and an instance of type; a
     * hint without that entry does nothing.
     */
    public static void runIfHasType(Hint hint, Class type, io.sentry.util.Consumer callback) {
        Object typeCheckHint = typeCheckHintOf(hint);
        // A missing entry fails isInstance, which is false for null, so the callback never
        // receives null.
        if (type.isInstance(typeCheckHintOf(hint)) && typeCheckHint != null) {
            callback.accept(typeCheckHint);
        }
    }

    /**
     * Binds both instance-manager channels, or clears their handlers when api is null; both use
     * one codec from the shared lazy. Handler 0 serves removeStrongReference and 1 serves clear.
     */
    public static void setUpInstanceManager(messaging.MessageBridge binaryMessenger, webview.InstanceManagerApi api) {
        core.LockingLazy codecLazy;
        // A null messenger fails here, before either channel is built.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(binaryMessenger, "binaryMessenger");
        // Both channels receive the same codec object, since a Lazy computes its value once.
        codecLazy = webview.InstanceManagerCodecs.CODEC;
        channels.MessageChannel removeChannel = new channels.MessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference", (messaging.Codec) codecLazy.getValue(), null);
        if (api != null) {
            removeChannel.setHandler(new webview.InstanceManagerHandler(api, 0));
        } else {
            removeChannel.setHandler(null);
        }
        channels.MessageChannel clearChannel = new channels.MessageChannel(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.clear", (messaging.Codec) codecLazy.getValue(), null);
        if (api != null) {
            clearChannel.setHandler(new webview.InstanceManagerHandler(api, 1));
        } else {
            clearChannel.setHandler(null);
        }
    }

    /**
     * True unless the hint holds a Cached or Backfillable value, and true even then for an
     * ApplyScopeData value. A hint with no entry gives true.
     */
    public static boolean shouldApplyScopeData(Hint hint) {
        // For example, a hint holding a Cached value gives false unless that value is also an
        // ApplyScopeData. A value of any other type gives true.
        if ((!io.sentry.hints.Cached.class.isInstance(typeCheckHintOf(hint)) && !io.sentry.hints.Backfillable.class.isInstance(typeCheckHintOf(hint))) || io.sentry.android.core.ApplyScopeData.class.isInstance(typeCheckHintOf(hint))) {
            return true;
        }
        return false;
    }

    /**
     * Never returns: always throws ClassCastException reading "<type> cannot be cast to <target>",
     * with "null" for a null value. Callers follow it with throw null only so the compiler sees
     * the path end.
     */
    public static void throwClassCast(Object value, String targetType) {
        String typeName;
        if (value == null) {
            typeName = "null";
        } else {
            // getName() gives the binary name, such as java.lang.String for a String value.
            typeName = value.getClass().getName();
        }
        ClassCastException classCastException = new ClassCastException(typeName + " cannot be cast to " + targetType);
        io.sentry.android.replay.util.RuntimeHelpers.sanitizeStackTrace(StaticHelpers.class.getName(), classCastException);
        throw classCastException;
    }

    /**
     * Converts to upper snake case: "isSpeakerphoneOn" becomes "is_Speakerphone_On", then
     * "IS_SPEAKERPHONE_ON". An uppercase letter with no character before it gets no underscore.
     */
    public static final String toUpperSnakeCase(String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "<this>");
        Pattern upperPattern = Pattern.compile("(.)(\\p{Upper})");
        // The dot does not match line terminators, so an uppercase letter right after a newline
        // gets no underscore. An underscore already before it still gets another, so "a_B" becomes
        // "a__B".
        String underscored = upperPattern.matcher(str).replaceAll("$1_$2");
        // Matches do not overlap, so "a b c" ends as "A_B C"; in the first pass "ABC" likewise
        // becomes "A_BC".
        Pattern spacePattern = Pattern.compile("(.) (.)");
        // For example, "mode on" becomes "mode_on" before upper-casing. A space at the start or
        // end has no character on one side, so it stays.
        String snakeCase = spacePattern.matcher(underscored).replaceAll("$1_$2");
        // Locale.ROOT keeps the result independent of the device locale, such as the Turkish
        // dotted and dotless i.
        return snakeCase.toUpperCase(Locale.ROOT);
    }

    /**
     * Runs block with addedContext merged into the caller's context and returns its result or the
     * suspend marker.
     */
    public static final Object withContext(execution.Resumable continuation, execution.ExecutionContext addedContext, Function2 block) {
        try {
            execution.ExecutionContext oldContext = continuation.getContext();
            execution.ExecutionContext newContext;
            // Elements that need copying force a full merge; otherwise plain plus is enough.
            if (!(Boolean) addedContext.fold(Boolean.FALSE, coroutines.CopyableCheck.INSTANCE)) {
                newContext = oldContext.plus(addedContext);
            } else {
                newContext = support.ContextTools.mergeContexts(oldContext, addedContext, false);
            }
            // Fails fast with the job's cancellation exception if the merged context's job is no
            // longer active.
            ensureActive(newContext);
            Object result;
            // Unchanged context: the block runs in place with no dispatch and no thread-context
            // change.
            if (newContext == oldContext) {
                // The ScopedTask, passed as both receiver and completion, resumes this
                // continuation when it completes, as its afterCompletion shows.
                internal.ScopedTask scoped = new internal.ScopedTask(continuation, newContext);
                result = io.sentry.android.replay.util.RuntimeHelpers.startUndispatched(scoped, scoped, block);
            } else {
                execution.InterceptorKey interceptorKey = execution.InterceptorKey.INSTANCE;
                // A different interceptor means the block is dispatched and may resume elsewhere.
                if (!kotlin.jvm.internal.Intrinsics.areEqual(newContext.get(interceptorKey), oldContext.get(interceptorKey))) {
                    coroutines.SwitchedCall switched = new coroutines.SwitchedCall(continuation, newContext);
                    // The block is started through the new context's interceptor, and the decision
                    // loop below then learns whether it has already finished.
                    support.ContextTools.startCancellable(block, switched, switched);
                    AtomicIntegerFieldUpdater decision;
                    // The decision field settles the race with completion: 2 means the block
                    // already finished and its result is returned directly, moving 0 to 1 means
                    // this call suspends, any other value throws.
                    do {
                        decision = coroutines.SwitchedCall.decisionUpdater;
                        int current = decision.get(switched);
                        if (current != 0) {
                            if (current != 2) {
                                throw new IllegalStateException("Already suspended");
                            }
                            result = coroutines.JobStates.unbox(switched.getState());
                            if (result instanceof coroutines.FailedResult) {
                                throw ((coroutines.FailedResult) result).cause;
                            }
                            return result;
                        }
                    } while (!decision.compareAndSet(switched, 0, 1));
                    // The suspend marker tells the caller that this frame now waits for
                    // continuation to be resumed.
                    result = CoroutineSingletons.COROUTINE_SUSPENDED;
                } else {
                    // Same interceptor but other elements changed: the block runs here with
                    // thread-local context installed, restored in finally even if the block
                    // throws.
                    coroutines.DirectCall direct = new coroutines.DirectCall(continuation, newContext);
                    execution.ExecutionContext callContext = direct.callContext;
                    // A null hint selects every ThreadContextElement of callContext, so all of
                    // them are installed for the block.
                    Object previous = internal.ThreadContexts.update(callContext, null);
                    try {
                        result = io.sentry.android.replay.util.RuntimeHelpers.startUndispatched(direct, direct, block);
                    } finally {
                        internal.ThreadContexts.restore(callContext, previous);
                    }
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Thread-local context is set from threadState for the call and always restored; checkArity
     * first checks that block takes two arguments.
     */
    public static final Object withContextUndispatched(execution.ExecutionContext callContext, Object value, Object threadState, Function2 block, execution.Resumable continuation) {
        // threadState picks which elements are installed, following the same hint rules as
        // ThreadContexts.update.
        Object previous = internal.ThreadContexts.update(callContext, threadState);
        Object result;
        try {
            flow.ContextFrame frame = new flow.ContextFrame(continuation, callContext);
            // The arity check sits inside try, so a mismatch still restores the thread context
            // before the ClassCastException leaves.
            checkArity(2, block);
            result = block.invoke(value, frame);
        } finally {
            internal.ThreadContexts.restore(callContext, previous);
        }
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(continuation, "frame");
        }
        return result;
    }

    /**
     * Runs block under a limit of timeMillis; zero or negative limits throw TimedOutException
     * before the block runs.
     */
    public static final Object withTimeout(long timeMillis, Function2 block, execution.Resumable continuation) {
        try {
            if (timeMillis <= 0L) {
                throw new coroutines.TimedOutException("Timed out immediately", null);
            }
            coroutines.TimeLimitedTask task = new coroutines.TimeLimitedTask(timeMillis, continuation);
            // The timeout is scheduled on the delay of the caller's context, and its handle is
            // passed to the task's completion action.
            coroutines.Disposer handle = support.ContextTools.delayOf(task.caller.getContext()).scheduleTimeout(task.millis, task, task.taskContext);
            task.invokeOnCompletion(new coroutines.CompletionAction(handle, 0));
            Object result;
            try {
                checkArity(2, block);
                result = block.invoke(task, task);
            } catch (Throwable error) {
                // A throwing block is recorded as a FailedResult instead of escaping, so
                // completeWith below settles it against a timeout that may have fired meanwhile.
                result = new coroutines.FailedResult(false, error);
            }
            Object outcome = CoroutineSingletons.COROUTINE_SUSPENDED;
            // A suspended block skips completion here, and the suspend marker is returned as is.
            if (result != outcome) {
                Object state = task.completeWith(result);
                // ALREADY_COMPLETING leaves the suspend marker as the return value.
                if (state != coroutines.JobStates.ALREADY_COMPLETING) {
                    if (state instanceof coroutines.FailedResult) {
                        Throwable cause = ((coroutines.FailedResult) state).cause;
                        // Only a TimedOutException owned by this task is absorbed; other failures,
                        // including another task's timeout, are rethrown. When this task's timeout
                        // wins and the block itself failed, the block's failure is thrown.
                        if (!(cause instanceof coroutines.TimedOutException) || ((coroutines.TimedOutException) cause).owner != task) {
                            throw cause;
                        }
                        if (result instanceof coroutines.FailedResult) {
                            throw ((coroutines.FailedResult) result).cause;
                        }
                    } else {
                        result = coroutines.JobStates.unbox(state);
                    }
                    // When this task's own timeout is the state but the block returned normally,
                    // the block's value is still what comes back. For example, a block returning 5
                    // gives 5.
                    outcome = result;
                }
            }
            return outcome;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns a new completable task attached to no parent.
     */
    public static coroutines.CompletableTask completableTask() {
        coroutines.CompletableTask task = new coroutines.CompletableTask(true);
        task.attachParent(null);
        return task;
    }

    /**
     * Guarantees the scope has a job: a fresh SimpleJob is added only when the context carries
     * none, so an existing job is kept.
     */
    public static final internal.PlainScope scopeOf(execution.ExecutionContext scopeContext) {
        return new internal.PlainScope(scopeContext.get(coroutines.JobKeys.JOB) == null ? scopeContext.plus(newJob()) : scopeContext);
    }

    public static coroutines.SimpleJob newJob() {
        return new coroutines.SimpleJob(null);
    }

    /**
     * All six arguments are required; the first missing or null one, in this order, throws
     * IllegalStateException naming it. A value of the wrong boxed type fails the cast instead.
     */
    public static final audio.AudioSettings audioSettingsOf(messaging.MethodRequest call) {
        Boolean speakerphoneArg = (Boolean) call.argument("isSpeakerphoneOn");
        if (speakerphoneArg == null) {
            throw new IllegalStateException("isSpeakerphoneOn is required");
        }
        boolean isSpeakerphoneOn = speakerphoneArg;
        // For example, with both stayAwake and audioMode missing, the message is "stayAwake is
        // required".
        Boolean stayAwakeArg = (Boolean) call.argument("stayAwake");
        if (stayAwakeArg == null) {
            throw new IllegalStateException("stayAwake is required");
        }
        boolean stayAwake = stayAwakeArg;
        Integer contentTypeArg = (Integer) call.argument("contentType");
        if (contentTypeArg == null) {
            throw new IllegalStateException("contentType is required");
        }
        int contentType = contentTypeArg;
        Integer usageTypeArg = (Integer) call.argument("usageType");
        if (usageTypeArg == null) {
            throw new IllegalStateException("usageType is required");
        }
        int usageType = usageTypeArg;
        Integer audioFocusArg = (Integer) call.argument("audioFocus");
        if (audioFocusArg == null) {
            throw new IllegalStateException("audioFocus is required");
        }
        int audioFocus = audioFocusArg;
        Integer audioModeArg = (Integer) call.argument("audioMode");
        if (audioModeArg == null) {
            throw new IllegalStateException("audioMode is required");
        }
        int audioMode = audioModeArg;
        // The constructor order differs from the read order: contentType and usageType come first.
        return new audio.AudioSettings(contentType, usageType, audioFocus, isSpeakerphoneOn, stayAwake, audioMode);
    }

    /**
     * A map marked read-only but not mutable is rejected through throwClassCast's ClassCastException.
     */
    public static Map asMutableMap(Map map) {
        // Kotlin marks its read-only-typed map implementations with KMappedMarker and its mutable
        // ones also with KMutableMap. Only a map with the first marker alone is refused.
        if (map instanceof KMappedMarker && !(map instanceof KMutableMap)) {
            throwClassCast(map, "kotlin.collections.MutableMap");
            throw null;
        }
        try {
            return (Map) map;
        } catch (ClassCastException classCastException) {
            io.sentry.android.replay.util.RuntimeHelpers.sanitizeStackTrace(StaticHelpers.class.getName(), classCastException);
            throw classCastException;
        }
    }

    /**
     * Nothing is written unless Log.ERROR is loggable for the prefixed tag.
     */
    public static void logError(final String tag, final String message, final Exception exception) {
        final String logTag = logTag(tag);
        // The tag checked is the prefixed, possibly shortened one from logTag, which is the same
        // tag the entry is written under.
        if (Log.isLoggable(logTag, Log.ERROR)) {
            Log.e(logTag, message, exception);
        }
    }

    /**
     * Stores value under the same key that typeCheckHintOf, runIfHasType and hasType read
     * back.
     */
    public static Hint withTypeCheckHint(Object value) {
        Hint hint = new Hint();
        hint.set(value, "sentry:typeCheckHint");
        return hint;
    }

    /**
     * Starts block in a new deferred task on the scope's context; the caller reads the result from
     * the returned task.
     */
    public static coroutines.DeferredTask async(coroutines.Scope scope, Function2 block) {
        // EmptyContext adds no elements, so the task's context is built from the scope alone.
        execution.ExecutionContext newContext = support.ContextTools.newScopeContext(scope, execution.EmptyContext.INSTANCE);
        coroutines.DeferredTask task = new coroutines.DeferredTask(newContext, true);
        task.start(1, task, block);
        return task;
    }

    /**
     * A null function passes; otherwise the arity must match exactly or throwClassCast throws.
     */
    public static void checkArity(int arity, Object function) {
        // For example, a two-argument lambda passes a check against arity 2, but against 3 it
        // throws "... cannot be cast to kotlin.jvm.functions.Function3".
        if (function != null && !isFunctionOfArity(arity, function)) {
            throwClassCast(function, "kotlin.jvm.functions.Function" + arity);
            throw null;
        }
    }

    /**
     * Does nothing when the context has no job.
     */
    public static final void cancel(execution.ExecutionContext jobContext, CancellationException cancellationException) {
        // The cast assumes the JOB element is a Work; a JOB element of any other type fails with
        // ClassCastException.
        coroutines.Work job = (coroutines.Work) jobContext.get(coroutines.JobKeys.JOB);
        if (job != null) {
            job.cancel(cancellationException);
        }
    }

    /**
     * Runs block in a scope over the caller's own context; returns its result or the suspend
     * marker.
     */
    public static final Object coroutineScope(Function2 block, execution.Resumable continuation) {
        // This uses the same start as withContext's unchanged-context path, but with no merging
        // and no active check.
        internal.ScopedTask scoped = new internal.ScopedTask(continuation, continuation.getContext());
        Object result = io.sentry.android.replay.util.RuntimeHelpers.startUndispatched(scoped, scoped, block);
        return result;
    }

    /**
     * Formatting happens only when Log.DEBUG is loggable, so suppressed messages cost nothing.
     */
    public static void logDebug(String tag, String format, Object argument) {
        tag = logTag(tag);
        if (Log.isLoggable(tag, Log.DEBUG)) {
            // The argument array holds one element, so a format with two specifiers throws
            // MissingFormatArgumentException, though only when DEBUG is loggable.
            Log.d(tag, String.format(format, new Object[]{argument}));
        }
    }

    /**
     * An inactive job becomes its cancellation exception here; a context without a job never
     * throws.
     */
    public static final void ensureActive(execution.ExecutionContext jobContext) {
        coroutines.Work job = (coroutines.Work) jobContext.get(coroutines.JobKeys.JOB);
        if (job != null && !job.isActive()) {
            throw job.getCancellationException();
        }
    }

    /**
     * A missing streams or chapters array gives an empty list and non-object entries are skipped;
     * malformed JSON throws JSONException.
     */
    public static media.ProbeResult parseProbeResult(String json) throws JSONException {
        JSONObject root = new JSONObject(json);
        // optJSONArray gives null for a missing key or a non-array value, and the loops treat that
        // null as empty.
        JSONArray streamArray = root.optJSONArray("streams");
        JSONArray chapterArray = root.optJSONArray("chapters");
        ArrayList streamList = new ArrayList();
        int chapterIndex = 0;
        for (int streamIndex = 0; streamArray != null && streamIndex < streamArray.length(); streamIndex++) {
            // optJSONObject gives null for entries that are not objects, so streams [{...}, 3]
            // yield one stream.
            JSONObject streamObject = streamArray.optJSONObject(streamIndex);
            if (streamObject != null) {
                streamList.add(new streams.TaggedJson(streamObject, 9));
            }
        }
        ArrayList chapterList = new ArrayList();
        while (chapterArray != null && chapterIndex < chapterArray.length()) {
            JSONObject chapterObject = chapterArray.optJSONObject(chapterIndex);
            if (chapterObject != null) {
                chapterList.add(new features.TaggedRecord(chapterObject, 5));
            }
            chapterIndex++;
        }
        // The whole root object is kept alongside the two lists.
        return new media.ProbeResult(root, streamList, chapterList, 19);
    }

    public static Object typeCheckHintOf(Hint hint) {
        Object value;
        // The read happens under the hint's monitor.
        synchronized (hint) {
            value = hint.internalStorage.get("sentry:typeCheckHint");
        }
        return value;
    }

    /**
     * Before API 26 log tags over 23 characters are rejected, so the tag is cut there: "TRuntime."
     * plus "SchedulerConfig" is 24 characters and loses the final g.
     */
    public static String logTag(String name) {
        if (Build.VERSION.SDK_INT < 26) {
            String concat = "TRuntime.".concat(name);
            // Names of up to 14 characters fit whole, since the prefix takes 9.
            if (concat.length() > 23) {
                concat = concat.substring(0, 23);
            }
            return concat;
        }
        // From API 26 on, the full tag is returned, however long it is.
        return "TRuntime.".concat(name);
    }

    // Picks one of the two construction worker emoji at random.
    public static String randomWorkerEmoji() {
        Collection emojis = collections.CollectionHelpers.asList(new String[]{"\ud83d\udc77\u200d\u2640\ufe0f",
                "\ud83d\udc77\u200d\u2642\ufe0f"});
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kotlin.random.Random.Default, "random");
        if (emojis.isEmpty()) {
            throw new NoSuchElementException("Collection is empty.");
        }
        Iterable iterable = emojis;
        int size = emojis.size();
        // The index is drawn below size.
        int index = kotlin.random.Random.Default.nextInt(size);
        boolean isList = iterable instanceof List;
        Object chosen;
        // A List is indexed directly; any other collection is walked below until position reaches
        // index.
        if (isList) {
            chosen = ((List) iterable).get(index);
        } else {
            bounds.IndexFailure failure = new bounds.IndexFailure(index);
            if (!isList) {
                if (index < 0) {
                    failure.invoke(index);
                    throw null;
                }
                Iterator iterator = iterable.iterator();
                int position = 0;
                while (iterator.hasNext()) {
                    chosen = iterator.next();
                    int next = position + 1;
                    if (index == position) {
                        return (String) chosen;
                    }
                    position = next;
                }
                failure.invoke(index);
                throw null;
            }
            List list = (List) iterable;
            if (index < 0 || index >= list.size()) {
                failure.invoke(index);
                throw null;
            }
            chosen = list.get(index);
        }
        return (String) chosen;
    }

    public static boolean hasType(Hint hint, Class type) {
        // No entry, or an entry of another type, gives false, since isInstance(null) is false.
        return type.isInstance(typeCheckHintOf(hint));
    }

    /**
     * Looks features up by name; an unknown name throws RuntimeException, and any match supported
     * natively or by the provider gives true.
     */
    public static boolean isFeatureSupported(String feature) {
        // Reading the registry loads the known features into ALL.
        features.FeatureSet registry = features.FeatureRegistry.DEFAULT;
        Collection all = Collections.unmodifiableSet(features.ApiFeature.ALL);
        // Several features may share a name, so all of them are collected.
        HashSet matching = new HashSet<>();
        for (features.Feature candidate : (Collection<features.Feature>) all) {
            if (((features.ApiFeature) candidate).name.equals(feature)) {
                matching.add(candidate);
            }
        }
        if (matching.isEmpty()) {
            throw new RuntimeException("Unknown feature " + feature);
        }
        // HashSet order is unspecified, but the first supported match returns true, so the result
        // does not depend on order.
        for (features.Feature candidate : (HashSet<features.Feature>) matching) {
            features.ApiFeature apiFeature = (features.ApiFeature) candidate;
            if (apiFeature.supportedNatively() || apiFeature.supportedByProvider()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a stored Boolean.TRUE counts; an absent entry gives false.
     */
    public static boolean isFromHybridSdk(Hint hint) {
        // getAs gives null for a non-Boolean entry, so the string "true" also gives false.
        return Boolean.TRUE.equals(hint.getAs(Boolean.class, "sentry:isFromHybridSdk"));
    }

    // Returns the last element of the progression from start towards end with the given step.
    public static final int progressionLastElement(int start, int end, int step) {
        // Example: start 0, end 10, step 3 gives endMod 1, startMod 0, difference 1 and returns 9.
        // Remainders avoid computing end - start, which can overflow int. An empty range returns
        // end unchanged.
        if (step > 0) {
            if (start < end) {
                int endMod = end % step;
                if (endMod < 0) {
                    endMod += step;
                }
                // Negative remainders are shifted into 0 to step minus 1. For example, start -5,
                // end 5, step 4 gives startMod 3, endMod 1 and difference 2, and returns 3, the
                // last of -5, -1, 3.
                int startMod = start % step;
                if (startMod < 0) {
                    startMod += step;
                }
                int difference = (endMod - startMod) % step;
                if (difference < 0) {
                    difference += step;
                }
                // Subtracting the difference moves end down to the nearest value reachable from
                // start.
                end -= difference;
            }
        } else if (step < 0) {
            if (start > end) {
                // Example: start 10, end 0, step -3 gives startMod 1, endMod 0, difference 1 and
                // returns 1, the last of 10, 7, 4, 1.
                int stepSize = -step;
                int startMod = start % stepSize;
                if (startMod < 0) {
                    startMod += stepSize;
                }
                int endMod = end % stepSize;
                if (endMod < 0) {
                    endMod += stepSize;
                }
                int difference = (startMod - endMod) % stepSize;
                if (difference < 0) {
                    difference += stepSize;
                }
                end += difference;
            }
        } else {
            // A zero step would never advance.
            throw new IllegalArgumentException("Step is zero.");
        }
        return end;
    }

    /**
     * Objects that report their own arity are taken at their word; others are matched by
     * interface, and unrecognised ones get -1.
     */
    public static boolean isFunctionOfArity(int expectedArity, Object function) {
        int arity;
        // Anything that is not a kotlin.Function, null included, gives false.
        if (!(function instanceof Function)) {
            return false;
        }
        // A FunctionBase answers through getArity(), even if it also implements one of the
        // FunctionN interfaces checked below.
        if (function instanceof FunctionBase) {
            return ((FunctionBase) function).getArity() == expectedArity;
        }
        // The first matching interface decides, checked in increasing arity.
        if (function instanceof Function0) {
            arity = 0;
        } else if (function instanceof Function1) {
            arity = 1;
        } else if (function instanceof Function2) {
            arity = 2;
        } else if (function instanceof Function3) {
            arity = 3;
        } else if (function instanceof Function4) {
            arity = 4;
        } else {
            arity = function instanceof Function6 ? 6 : -1;
        }
        return arity == expectedArity;
    }

    /**
     * Same lookup as isFeatureSupported, but support is decided per context.
     */
    public static boolean isStartupFeatureSupported(Context context, String feature) {
        // Reading the registry loads the known features into ALL.
        features.FeatureSet registry = features.FeatureRegistry.DEFAULT;
        Collection all = Collections.unmodifiableSet(features.StartupFeature.ALL);
        HashSet matching = new HashSet<>();
        for (features.StartupFeature candidate : (Collection<features.StartupFeature>) all) {
            if (candidate.name.equals(feature)) {
                matching.add(candidate);
            }
        }
        if (matching.isEmpty()) {
            throw new RuntimeException("Unknown feature " + feature);
        }
        for (features.StartupFeature candidate : (HashSet<features.StartupFeature>) matching) {
            // Each match is asked with the given context, and the first true ends the search.
            if (candidate.isSupported(context)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null gives the fallback; NaN and values outside 0 to 1 inclusive give false.
     */
    public static boolean isValidSampleRate(Double value, boolean fallback) {
        if (value == null) {
            return fallback;
        }
        // For example, 0.0 and 1.0 pass, while 1.5 fails.
        return !value.isNaN() && value >= 0.0 && value <= 1.0;
    }

    /**
     * Bit 1 of defaults means dispatcher was not supplied, and the empty context is used instead.
     */
    public static coroutines.LaunchedTask launch(coroutines.Scope scope, coroutines.TaskDispatcher dispatcher, Function2 block, int defaults) {
        // For example, defaults 1 ignores dispatcher even when it is non-null, while defaults 0
        // uses dispatcher as given.
        execution.ExecutionContext newContext = support.ContextTools.newScopeContext(scope, (defaults & 1) != 0 ? execution.EmptyContext.INSTANCE : dispatcher);
        coroutines.LaunchedTask task = new coroutines.LaunchedTask(newContext, true);
        task.start(1, task, block);
        return task;
    }

    /**
     * Lazy without locking; value starts as the uninitialized marker.
     */
    public static Lazy unsafeLazy(Function0 initializer) {
        core.UninitializedMarker uninitialized = core.UninitializedMarker.INSTANCE;
        core.UnlockedLazy lazy = new core.UnlockedLazy();
        lazy.initializer = initializer;
        lazy.value = uninitialized;
        return lazy;
    }

    /**
     * Throws any Throwable unchecked; the return type lets callers write throw sneakyThrow(...) so
     * the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast does nothing at run time and the Throwable leaves unchanged.
        // Callers infer T as RuntimeException, so javac demands no throws clause.
        throw (T) thrown;
    }
}
