package ogg

import extractor.ExtractorInput
import extractor.SeekMap

/** Seeks in an Ogg stream: `m` reads (-1 when done), `g` makes the seek map, `n` starts a seek to a granule. */
interface OggSeeker {
    fun m(input: ExtractorInput): Long
    fun g(): SeekMap?
    fun n(j2: Long)
}
