package strings

/** Joins strings, writing null as "null". */
object StringConcat {
    @JvmStatic
    fun concat(a: String, b: String?) = a + b
}
