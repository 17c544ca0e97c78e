package sources

/** Computes a result, or fails. */
fun interface ResultSource {
    @Throws(Exception::class)
    fun compute(): Any?
}
