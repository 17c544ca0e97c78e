package diagnostics

/** Receives profile-installer diagnostics (`h`) and results (`i`). */
interface DiagnosticsCallback {
    fun h()
    fun i(i2: Int, obj: Any?)
}
