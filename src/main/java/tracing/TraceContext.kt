package tracing

import io.sentry.Z1_2
import io.sentry.protocol.t_2

/** A trace: fresh random trace and span ids; `kind` is kept as given. */
class TraceContext(val kind: Int) {
    val traceId = t_2()
    val spanId = Z1_2()
}
