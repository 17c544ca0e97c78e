package io.sentry.transport

import io.sentry.SentryOptions

/** The transport, with its options `c`. */
class d_2(@JvmField val c: SentryOptions)
