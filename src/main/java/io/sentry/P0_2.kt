package io.sentry

import io.sentry.protocol.t_2
import tracing.TraceContext
import java.util.Date
import java.util.UUID

/** The scope contract. */
interface Q_2

/** The scope: current trace, session, transaction, screen and replay id. */
class P0_2(@JvmField val l: SentryOptions) : Q_2 {
    @JvmField var s = TraceContext(12)
    @JvmField var m: V1_2? = null
    @JvmField val o = Any()
    @JvmField var b: Any? = null
    @JvmField var e: String? = null
    var replayId: t_2? = null

    /** A copy with the same state, sharing the options; it has its own lock. */
    constructor(other: P0_2) : this(other.l) {
        s = other.s
        m = other.m
        b = other.b
        e = other.e
        replayId = other.replayId
    }

    /** Clears the transaction. */
    fun a() = synchronized(o) { b = null }

    fun b(replayId: t_2) {
        this.replayId = replayId
    }
}

/** Told when the scope's trace changes. */
fun interface S_2 {
    fun b(spanContext: X1_2, scope: Q_2)
}

/** Told that a new trace starts on a scope. */
interface Q0_2 {
    fun b(context: TraceContext)
}

/** Works on a scope. */
interface O0_2 {
    fun g(scope: Q_2)
}

/** A session, with its start time. */
class V1_2(@JvmField var a: Date?)

/** A span's context; `D` is its origin. */
class X1_2(val traceId: t_2, val spanId: Z1_2, val op: String, parentSpanId: Z1_2?, sampled: Boolean?) {
    @JvmField var D: String? = null
}

/** A span id: 16 random hex chars. */
data class Z1_2(val value: String = UUID.randomUUID().toString().replace("-", "").substring(0, 16)) {
    override fun toString() = value
}
