// Stand-in for androidx.lifecycle.SavedStateHandle: the saved key-value state of a screen.
package androidx.lifecycle

class SavedStateHandle(initial: Map<String, Any?> = emptyMap()) {
    private val regular = LinkedHashMap(initial)

    fun keys(): Set<String> = regular.keys

    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String): T? = regular[key] as T?
}
