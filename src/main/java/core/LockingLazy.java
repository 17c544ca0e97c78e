/*
 * A volatile read serves computed values without locking; only the first computation takes the
 * lock.
 */
package core;

/** A lazy value whose initializer runs once under a lock, on the first getValue(), and is then dropped. */
public final class LockingLazy {
    private kotlin.jvm.functions.Function0 initializer;
    private volatile Object value = UninitializedMarker.INSTANCE;

    public LockingLazy(kotlin.jvm.functions.Function0 initializer) {
        this.initializer = initializer;
    }

    public Object getValue() {
        Object current = value;
        if (current != UninitializedMarker.INSTANCE) {
            return current;
        }
        synchronized (this) {
            // Rechecked because another thread may have finished while this one waited; a throwing
            // initializer leaves everything as is, so the next call retries.
            if (value == UninitializedMarker.INSTANCE) {
                value = initializer.invoke();
                initializer = null;
            }
            return value;
        }
    }
}
