package io.sentry.util

/** Platform facts: a is true when running on Android itself. */
object Platform {
    @JvmField val a = "The Android Project" == System.getProperty("java.vendor")
}
