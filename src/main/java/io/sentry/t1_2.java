package io.sentry;

import java.util.Locale;

/** Breadcrumb level, in severity order; written to JSON in lower case. */
public enum t1_2 implements JsonSerializable {
    DEBUG, INFO, WARNING, ERROR, FATAL;

    @Override
    public void serialize(ObjectWriter writer, ILogger logger) {
        writer.h(name().toLowerCase(Locale.ROOT));
    }
}
