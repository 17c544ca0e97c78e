package io.sentry

/** The client; `g` is its logger. */
class u_2(@JvmField val g: ILogger)

/** An envelope hint: key `f` counts as enqueued once it is in the shared set `B`. */
class o_2(@JvmField val B: MutableSet<Any?>, @JvmField val f: Any?)
