package text

/** String joining that writes null as "null". */
object Strings {
    @JvmStatic
    fun concatTwo(a: String?, b: String?) = a + b

    @JvmStatic
    fun concatThree(a: String?, b: String?, c: String?) = a + b + c
}
