package picker

/** A kind of media the photo picker offers. */
interface VisualMediaType

/** Images only. */
object ImageOnly : VisualMediaType

/** Videos only. */
object VideoOnly : VisualMediaType

/** Images and videos. */
object ImageAndVideo : VisualMediaType
