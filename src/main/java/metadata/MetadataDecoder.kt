package metadata

/** Decodes one kind of timed metadata. */
interface MetadataDecoder
