package io.sentry

/** A hint: named values passed along with an event, read and written under the hint's monitor. */
class Hint {
    @JvmField
    val a: MutableMap<String, Any?> = HashMap()

    @Synchronized
    fun c(value: Any?, name: String) {
        a[name] = value
    }

    /** The value stored under name if it is a type, otherwise null. */
    @Synchronized
    fun <T> b(type: Class<T>, name: String): T? = a[name]?.takeIf(type::isInstance)?.let(type::cast)
}
