/*
 * Singleton compared by identity, so even a computed null counts as initialized.
 */
package core;

/** Marks a lazy value not computed yet. */
public final class UninitializedMarker {
    public static final UninitializedMarker INSTANCE = new UninitializedMarker();

    private UninitializedMarker() {
    }
}
