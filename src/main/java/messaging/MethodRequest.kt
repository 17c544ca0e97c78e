package messaging

import org.json.JSONObject

/** A method call: its name and its arguments (a Map, a JSONObject, a List or a single value). */
class MethodRequest(@JvmField val method: String, @JvmField val arguments: Any?) {
    /** The named argument of a Map or JSONObject; null otherwise. */
    fun argument(key: String): Any? = when (arguments) {
        is Map<*, *> -> arguments[key]
        is JSONObject -> arguments.opt(key).takeIf { it != JSONObject.NULL }
        else -> null
    }
}
