/*
 * Functional interface, so a Kotlin lambda can serve as the responder.
 */
package keyevent

/** Told whether the other side handled a key event. */
fun interface KeyEventResponder {
    fun onHandled(handled: Boolean)
}
