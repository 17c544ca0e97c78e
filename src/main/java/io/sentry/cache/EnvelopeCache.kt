package io.sentry.cache

import io.sentry.SentryOptions

/** The envelope cache, with its `options`. */
class EnvelopeCache(@JvmField val options: SentryOptions)
