/*
 * Records integration names once each, in registration order, in a synchronized set shared by the
 * process. Also wraps arrays as array-backed lists.
 */
package util

import java.util.Collections

object Helpers {
    /** Names of the integrations installed in this process, in order, each once. */
    private val integrations: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())

    @JvmStatic
    fun registerIntegration(name: String) {
        integrations.add(name)
    }

    @JvmStatic
    fun asList(items: Array<Any?>): List<Any?> = items.asList()
}
