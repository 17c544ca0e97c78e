package io.sentry

/** Owner of the options that its executor closes with. */
class D_2(@JvmField val a: SentryOptions)
