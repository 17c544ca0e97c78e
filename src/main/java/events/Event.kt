/*
 * Payload carrier plus handler; handlers receive the whole Event, whose payload may be null.
 */
package events

/** A published event and its payload. */
class Event(@JvmField val payload: Any?)

/** Receives published events. */
fun interface EventHandler {
    fun handle(event: Event)
}
