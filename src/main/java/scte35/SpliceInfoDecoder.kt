package scte35

import metadata.MetadataDecoder

/** Decoder of SCTE-35 splice information. */
class SpliceInfoDecoder : MetadataDecoder
