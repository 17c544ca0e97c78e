/*
 * Reports seekability and duration; the unseekable form answers false whatever its duration.
 */
package extractor

/** Where a stream can be sought to, and its duration in microseconds. */
interface SeekMap {
    fun isSeekable(): Boolean
    val durationUs: Long
}

/** A seek map of a stream that cannot be sought. */
class UnseekableSeekMap(override val durationUs: Long) : SeekMap {
    override fun isSeekable() = false
}
