package io.sentry

/** Owner of the options that its executor closes with. */
class OptionsHolder(@JvmField val options: SentryOptions)
