/*
 * A fun interface, so Kotlin callers can answer with a lambda.
 */
package common

/** Answers one message; the message may be null. */
fun interface Reply {
    fun reply(message: Any?)
}
