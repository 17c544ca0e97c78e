/*
 * Each instance builds its own SentryId and SpanId when constructed.
 */
package tracing

import io.sentry.SpanId
import io.sentry.protocol.SentryId

/** A trace: fresh random trace and span ids; `kind` is kept as given. */
class TraceContext(val kind: Int) {
    val traceId = SentryId()
    val spanId = SpanId()
}
