/*
 * Each constant writes itself as a JSON string of its name lowercased under Locale.ROOT, so FATAL
 * becomes "fatal" on any device locale.
 */
package io.sentry;

import java.util.Locale;

/** Log and breadcrumb level, in severity order; written to JSON in lower case. */
public enum SentryLevel implements JsonSerializable {
    DEBUG, INFO, WARNING, ERROR, FATAL;

    @Override
    public void serialize(ObjectWriter writer, ILogger logger) {
        writer.value(name().toLowerCase(Locale.ROOT));
    }
}
