package extractor

/** The media input an extractor reads. */
interface ExtractorInput
