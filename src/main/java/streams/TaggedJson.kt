package streams

import org.json.JSONObject

/** A JSON object with the kind of record it describes. */
class TaggedJson(val json: JSONObject, val kind: Int)
