package text

/** String helpers. */
object StringOps {
    /** The part after the last dot, or `missing` when there is none. */
    @JvmStatic
    fun lastSegment(s: String, missing: String): String = s.substringAfterLast('.', missing)
}
