/*
 * Three independent calls; an implementation that cannot seek can return -1 from read and ignore
 * startSeek.
 */
package ogg

import extractor.ExtractorInput
import extractor.SeekMap

/** Seeks in an Ogg stream: `read` reads (-1 when done), `createSeekMap` makes the seek map, `startSeek` starts a seek to a granule. */
interface OggSeeker {
    fun read(input: ExtractorInput): Long
    fun createSeekMap(): SeekMap?
    fun startSeek(j2: Long)
}
