package formats

/** The format of a media track: sample MIME type and bitrate (bits per second). */
class TrackFormat(val sampleMimeType: String?, val bitrate: Int)
