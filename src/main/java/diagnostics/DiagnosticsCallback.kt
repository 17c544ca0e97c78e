/*
 * Two callbacks: one without data, the other with an int and an object.
 */
package diagnostics

/** Receives profile-installer diagnostics and results. */
interface DiagnosticsCallback {
    fun onDiagnosticReceived()
    fun onResultReceived(i2: Int, obj: Any?)
}
