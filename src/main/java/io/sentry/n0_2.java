package io.sentry;

/** Something that writes itself as JSON. */
public interface n0_2 {
    void serialize(E0_2 writer, ILogger logger);
}
