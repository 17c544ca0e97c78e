/*
 * Static helpers for Java callers: a null-filtering concurrent map copy and an array-to-list view.
 */
package collections;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CollectionHelpers {
    private CollectionHelpers() {
    }

    /** A new concurrent copy; entries with a null key or value are skipped, and null gives null. */
    public static <K, V> Map<K, V> concurrentCopy(Map<K, V> source) {
        if (source == null) {
            return null;
        }
        Map<K, V> copy = new ConcurrentHashMap<>();
        for (Map.Entry<K, V> entry : source.entrySet()) {
            // ConcurrentHashMap rejects null keys and values, so those entries are skipped instead
            // of making put throw.
            if (entry.getKey() != null && entry.getValue() != null) {
                copy.put(entry.getKey(), entry.getValue());
            }
        }
        return copy;
    }

    public static <T> List<T> asList(T[] array) {
        // Fixed-size view backed by the array: set writes through, add throws
        // UnsupportedOperationException.
        return Arrays.asList(array);
    }
}
