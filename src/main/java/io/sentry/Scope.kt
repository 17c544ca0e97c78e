package io.sentry

import io.sentry.protocol.SentryId
import tracing.TraceContext
import java.util.Date
import java.util.UUID

/** The scope contract. */
interface IScope

/** The scope: current trace, session, transaction, screen and replay id. */
class Scope(@JvmField val l: SentryOptions) : IScope {
    @JvmField var s = TraceContext(12)
    @JvmField var m: Session? = null
    @JvmField val o = Any()
    @JvmField var b: Any? = null
    @JvmField var e: String? = null
    var replayId: SentryId? = null

    /** A copy with the same state, sharing the options; it has its own lock. */
    constructor(other: Scope) : this(other.l) {
        s = other.s
        m = other.m
        b = other.b
        e = other.e
        replayId = other.replayId
    }

    /** Clears the transaction. */
    fun a() = synchronized(o) { b = null }

    fun b(replayId: SentryId) {
        this.replayId = replayId
    }
}

/** Told when the scope's trace changes. */
fun interface IScopeObserver {
    fun b(spanContext: SpanContext, scope: IScope)
}

/** Told that a new trace starts on a scope. */
interface TraceContextCallback {
    fun b(context: TraceContext)
}

/** Works on a scope. */
interface ScopeCallback {
    fun g(scope: IScope)
}

/** A session, with its start time. */
class Session(@JvmField var a: Date?)

/** A span's context; `D` is its origin. */
class SpanContext(val traceId: SentryId, val spanId: SpanId, val op: String, parentSpanId: SpanId?, sampled: Boolean?) {
    @JvmField var D: String? = null
}

/** A span id: 16 random hex chars. */
data class SpanId(val value: String = UUID.randomUUID().toString().replace("-", "").substring(0, 16)) {
    override fun toString() = value
}
