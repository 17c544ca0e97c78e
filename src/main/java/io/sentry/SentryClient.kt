package io.sentry

/** The client; `g` is its logger. */
class SentryClient(@JvmField val g: ILogger)

/** An envelope hint: key `f` counts as enqueued once it is in the shared set `B`. */
class EnvelopeHint(@JvmField val B: MutableSet<Any?>, @JvmField val f: Any?)
