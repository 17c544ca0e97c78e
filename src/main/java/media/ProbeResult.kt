package media

import features.TaggedRecord
import org.json.JSONObject
import streams.TaggedJson

/** A media probe's JSON with its streams and chapters. */
class ProbeResult(val root: JSONObject, val streams: List<TaggedJson>, val chapters: List<TaggedRecord>, val kind: Int)
