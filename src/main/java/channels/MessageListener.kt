/*
 * One callback method; implementations must accept a null reply object.
 */
package channels

/** Receives the reply to a sent message; it may be null. */
interface MessageListener {
    fun onMessage(obj: Any?)
}
