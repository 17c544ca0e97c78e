/*
 * Named values live in a HashMap guarded by the Hint instance's monitor. set overwrites the value
 * under a name, and getAs gives null both for a missing name and for a value of another type.
 */
package io.sentry

/** A hint: named values passed along with an event, read and written under the hint's monitor. */
class Hint {
    @JvmField
    val internalStorage: MutableMap<String, Any?> = HashMap()

    @Synchronized
    fun set(value: Any?, name: String) {
        internalStorage[name] = value
    }

    /** The value stored under name if it is a type, otherwise null. */
    @Synchronized
    fun <T> getAs(type: Class<T>, name: String): T? = internalStorage[name]?.takeIf(type::isInstance)?.let(type::cast)
}
