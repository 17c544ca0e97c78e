/*
 * Type-keyed lookup; a missing dependency may come back as null.
 */
package container

/** Hands out the dependencies of a component by type. */
interface ComponentContainer {
    fun <T> get(type: Class<T>): T?
}
