package decoderfactory

/** Marks a maker of metadata decoders. */
interface MetadataDecoderFactory
