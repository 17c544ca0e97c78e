package icy

import metadata.MetadataDecoder

/** Decoder of ICY (SHOUTcast) stream metadata. */
class IcyDecoder : MetadataDecoder
