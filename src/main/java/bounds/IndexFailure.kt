/*
 * Calling it always throws IndexOutOfBoundsException; the Nothing type fits it into any
 * expression.
 */
package bounds

/** Reports that the index it was made for lies outside a collection. */
class IndexFailure(private val index: Int) {
    operator fun invoke(at: Int): Nothing = throw IndexOutOfBoundsException("Collection doesn't contain element at index $index.")
}
