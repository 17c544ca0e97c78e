package io.sentry

/** Adds thread as a shutdown hook of runtime. */
class ShutdownHookIntegration(@JvmField val runtime: Runtime, @JvmField val thread: Thread)
