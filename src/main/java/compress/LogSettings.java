/*
 * Static flag shared process-wide; LogConfig.enabled reads and writes this same field.
 */
package compress;

/** The image-compress log switch, off until the caller turns it on. */
public final class LogSettings {
    public static boolean enabled;

    private LogSettings() {
    }
}
