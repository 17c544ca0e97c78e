package components;

import inject.ValueProvider;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** A set of provided values, built from the queued providers on the first get(). */
public final class LazySet implements ValueProvider {
    public volatile Set<Object> actualSet;
    public final Set<ValueProvider> providers = ConcurrentHashMap.newKeySet();

    public LazySet(Collection<ValueProvider> providers) {
        this.providers.addAll(providers);
    }

    @Override
    public synchronized Object get() {
        if (actualSet == null) {
            Set<Object> values = ConcurrentHashMap.newKeySet();
            for (ValueProvider provider : providers) {
                values.add(provider.get());
            }
            providers.clear();
            actualSet = values;
        }
        return Collections.unmodifiableSet(actualSet);
    }
}
