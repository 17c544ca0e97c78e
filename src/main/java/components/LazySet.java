/*
 * The first get runs under the object's lock, gathers each queued provider's value once and
 * empties the queue; every call returns a read-only view of that one set.
 */
package components;

import inject.ValueProvider;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/** The values of its providers, collected on the first get(); until then providers are queued. */
public final class LazySet implements ValueProvider {
    public volatile Set<Object> actualSet;
    public final Set<ValueProvider> providers = ConcurrentHashMap.newKeySet();

    public LazySet(Collection<ValueProvider> providers) {
        this.providers.addAll(providers);
    }

    @Override
    public synchronized Object get() {
        if (actualSet == null) {
            actualSet = ConcurrentHashMap.newKeySet();
            // Key sets from ConcurrentHashMap reject null, so a provider returning null makes this
            // throw NullPointerException.
            providers.forEach(p -> actualSet.add(p.get()));
            providers.clear();
        }
        return Collections.unmodifiableSet(actualSet);
    }
}
