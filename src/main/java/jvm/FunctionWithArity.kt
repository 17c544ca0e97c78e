package jvm

/** A function that reports how many arguments it takes. */
interface FunctionWithArity<R> : Function<R> {
    fun getArity(): Int
}
