package io.sentry

/** Adds thread b as a shutdown hook of runtime a. */
class ShutdownHookIntegration(@JvmField val a: Runtime, @JvmField val b: Thread)
