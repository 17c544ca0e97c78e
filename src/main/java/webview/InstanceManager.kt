/*
 * Maps identifiers to proxy instances in a concurrent map that the other side can shrink by one id
 * or clear.
 */
package webview

/** The calls that reach the instance manager from the other side. */
interface InstanceManagerApi {
    fun removeStrongReference(identifier: Long)

    fun clear()
}

/** Holds the proxy instances under their identifiers. */
class InstanceManager : InstanceManagerApi {
    private val instances = java.util.concurrent.ConcurrentHashMap<Long, Any>()

    fun add(identifier: Long, instance: Any) {
        // putIfAbsent keeps the first instance, so a second add under the same id throws
        // IllegalArgumentException and changes nothing.
        require(instances.putIfAbsent(identifier, instance) == null) { "Instance with identifier $identifier already exists." }
    }

    fun get(identifier: Long): Any? = instances[identifier]

    /**
     * A linear scan that compares by identity, so equal but distinct objects are not found.
     */
    fun identifierOf(instance: Any): Long? = instances.entries.firstOrNull { it.value === instance }?.key

    override fun removeStrongReference(identifier: Long) {
        instances.remove(identifier)
    }

    override fun clear() {
        instances.clear()
    }
}
