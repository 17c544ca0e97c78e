package events

/** A published event: its type and payload. */
class Event(@JvmField val type: Class<*>, @JvmField val payload: Any?)

/** Receives published events. */
fun interface EventHandler {
    fun handle(event: Event)
}
