/*
 * Computed once at class load by comparing the java.vendor system property exactly.
 */
package io.sentry.util

/** Platform facts: isAndroid is true when running on Android itself. */
object Platform {
    @JvmField val isAndroid = "The Android Project" == System.getProperty("java.vendor")
}
