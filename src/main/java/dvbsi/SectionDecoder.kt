package dvbsi

import metadata.MetadataDecoder

/** Decoder of DVB sections: kind 0 is the application information table, 1 an event message. */
class SectionDecoder(val kind: Int) : MetadataDecoder
