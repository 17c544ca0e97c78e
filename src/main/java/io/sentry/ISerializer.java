/*
 * serialize may propagate IOException, which its callers must handle.
 */
package io.sentry;

import java.io.IOException;
import java.io.OutputStream;

/** Writes envelopes to a stream. */
public interface ISerializer {
    void serialize(SentryEnvelope envelope, OutputStream out) throws IOException;
}
