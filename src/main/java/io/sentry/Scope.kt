/*
 * Scope holds the mutable per-scope state as public fields: trace context, session, transaction,
 * screen and replay id. Only clearTransaction takes transactionLock. The copy constructor starts
 * from the same options and copies each field by reference. The smaller types carry span identity
 * and the callbacks that observe or act on a scope. SpanId defaults to the first 16 hex digits of
 * a random UUID with its dashes removed, so its thirteenth character is always the UUID version
 * digit 4.
 */
package io.sentry

import io.sentry.protocol.SentryId
import tracing.TraceContext
import java.util.Date
import java.util.UUID

/** The scope contract. */
interface IScope

/** The scope: current trace, session, transaction, screen and replay id. */
class Scope(@JvmField val options: SentryOptions) : IScope {
    @JvmField var traceContext = TraceContext(12)
    @JvmField var session: Session? = null
    @JvmField val transactionLock = Any()
    @JvmField var transaction: Any? = null
    @JvmField var screen: String? = null
    @JvmField var replayId: SentryId? = null

    /** A copy with the same state, sharing the options; it has its own lock. */
    constructor(other: Scope) : this(other.options) {
        // The TraceContext and Session objects are shared with other, not duplicated.
        traceContext = other.traceContext
        session = other.session
        transaction = other.transaction
        screen = other.screen
        replayId = other.replayId
    }

    /** Clears the transaction. */
    fun clearTransaction() = synchronized(transactionLock) { transaction = null }

    fun setReplayId(replayId: SentryId) {
        this.replayId = replayId
    }
}

/** Told when the scope's trace changes. */
fun interface IScopeObserver {
    fun setTrace(spanContext: SpanContext, scope: IScope)
}

/** Told that a new trace starts on a scope. */
interface TraceContextCallback {
    fun onTraceStart(context: TraceContext)
}

/** Works on a scope. */
interface ScopeCallback {
    fun run(scope: IScope)
}

/** A session, with its start time. */
class Session(@JvmField var started: Date?)

/** A span's context; `origin` is where it comes from. */
class SpanContext(val traceId: SentryId, val spanId: SpanId, val op: String, parentSpanId: SpanId?, sampled: Boolean?) {
    /**
     * Not a constructor parameter, so it stays null until assigned.
     */
    @JvmField var origin: String? = null
}

/** A span id: 16 random hex chars. */
data class SpanId(val value: String = UUID.randomUUID().toString().replace("-", "").substring(0, 16)) {
    /**
     * toString gives the bare hex, so a SpanId prints exactly as its value in string templates and
     * logs.
     */
    override fun toString() = value
}
