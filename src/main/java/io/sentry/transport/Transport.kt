package io.sentry.transport

import io.sentry.SentryOptions

/** The transport, with its `options`. */
class Transport(@JvmField val options: SentryOptions)
