package io.sentry

/** The client; `logger` is its logger. */
class SentryClient(@JvmField val logger: ILogger)

/** An envelope hint: `key` counts as enqueued once it is in the shared set `enqueued`. */
class EnvelopeHint(@JvmField val enqueued: MutableSet<Any?>, @JvmField val key: Any?)
