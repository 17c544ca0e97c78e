/*
 * Like LockingLazy but with plain fields and no lock; isInitialized turns true once getValue has
 * stored a result.
 */
package core;

/** A lazy value with no locking: the initializer runs on the first getValue() and is then dropped. */
public final class UnlockedLazy implements kotlin.Lazy<Object> {
    public kotlin.jvm.functions.Function0 initializer;
    public Object value = UninitializedMarker.INSTANCE;

    @Override
    public Object getValue() {
        // A throwing initializer stores nothing and stays in place, so a later call tries again.
        if (value == UninitializedMarker.INSTANCE) {
            value = initializer.invoke();
            initializer = null;
        }
        return value;
    }

    @Override
    public boolean isInitialized() {
        return value != UninitializedMarker.INSTANCE;
    }
}
