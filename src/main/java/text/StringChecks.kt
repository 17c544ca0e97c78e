package text

/** Checks on text. */
object StringChecks {
    @JvmStatic
    fun isBlank(s: CharSequence) = s.isBlank()
}
