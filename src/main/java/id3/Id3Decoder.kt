package id3

import metadata.MetadataDecoder

/** Decoder of ID3 tags; a null frame filter keeps every frame. */
class Id3Decoder(framePredicate: Any?) : MetadataDecoder
