/*
 * As a fun interface, ValueProvider can be implemented by a Kotlin lambda standing in for get().
 */
package inject

/** Supplies a value when asked. */
fun interface ValueProvider {
    fun get(): Any?
}
