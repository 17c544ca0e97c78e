/*
 * g overwrites field a on each call, keeping only the latest value.
 */
package io.sentry

/** Keeps the latest W_2 it is given. */
class l_2 {
    @JvmField var a: W_2? = null

    fun g(w: W_2) {
        a = w
    }
}
