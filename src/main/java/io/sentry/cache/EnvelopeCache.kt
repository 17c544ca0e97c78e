package io.sentry.cache

import io.sentry.SentryOptions

/** The envelope cache, with its options `a`. */
class EnvelopeCache(@JvmField val a: SentryOptions)
