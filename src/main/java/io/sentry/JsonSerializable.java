/*
 * Implementers write themselves through the ObjectWriter, which checks for this interface before
 * its generic map, collection and enum branches.
 */
package io.sentry;

/** Something that writes itself as JSON. */
public interface JsonSerializable {
    void serialize(ObjectWriter writer, ILogger logger);
}
