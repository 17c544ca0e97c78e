package io.sentry.cache

import io.sentry.SentryOptions

/** The envelope cache, with its options `a`. */
class c_2(@JvmField val a: SentryOptions)
