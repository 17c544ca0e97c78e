/*
 * A fun interface, so a lambda returning a Long can serve.
 */
package upstream

/** Supplies the current bandwidth estimate in bits per second. */
fun interface BandwidthMeter {
    fun getBitrateEstimate(): Long
}
