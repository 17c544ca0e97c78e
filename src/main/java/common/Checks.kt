/*
 * Both checks hand back their argument as non-null: null throws NullPointerException, and null or
 * empty text IllegalArgumentException.
 */
package common

/** Argument checks that throw on bad input. */
object Checks {
    @JvmStatic
    fun <T> checkNotNull(ref: T?): T = ref ?: throw NullPointerException()

    @JvmStatic
    fun checkNotEmpty(s: String?): String {
        require(!s.isNullOrEmpty()) { "Given String is empty or null" }
        return s
    }
}
