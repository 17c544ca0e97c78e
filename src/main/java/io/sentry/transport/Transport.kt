package io.sentry.transport

import io.sentry.SentryOptions

/** The transport, with its options `c`. */
class Transport(@JvmField val c: SentryOptions)
