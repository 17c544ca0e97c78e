/*
 * Ties each AppInstance's lifetime to one entry in AppRegistry, keyed by name.
 */
package apps

import appregistry.AppRegistry

/** A named app; it registers itself in AppRegistry and leaves it when deleted. */
class AppInstance(private val name: String) {
    init {
        check(AppRegistry.apps.putIfAbsent(name, this) == null) { "$name exists." }
    }

    /**
     * remove(name, this) drops only this object's own entry, so deleting twice throws
     * IllegalStateException.
     */
    fun delete() = check(AppRegistry.apps.remove(name, this)) { "$name is deleted." }

    companion object {
        @JvmStatic
        fun getInstance(name: String): AppInstance = AppRegistry.apps[name] ?: throw IllegalStateException("No app $name.")
    }
}
