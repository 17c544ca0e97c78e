/*
 * A fun interface, so a Kotlin lambda can stand for it.
 */
package sources

/** Computes a result, or fails. */
fun interface ResultSource {
    fun compute(): Any?
}
