package bounds

/** Reports an index outside a collection. */
class IndexFailure(val index: Int) {
    operator fun invoke(index: Int): Nothing = throw IndexOutOfBoundsException("Collection doesn't contain element at index $index.")
}
