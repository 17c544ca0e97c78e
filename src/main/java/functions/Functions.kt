package functions

/** A function of no arguments. */
fun interface NoArgFunction<R> : Function<R> {
    fun invoke(): R
}

/** A function of one argument. */
fun interface OneArgFunction<P1, R> : Function<R> {
    fun invoke(p1: P1): R
}

/** A function of three arguments. */
fun interface ThreeArgFunction<P1, P2, P3, R> : Function<R> {
    fun invoke(p1: P1, p2: P2, p3: P3): R
}

/** A function of six arguments. */
fun interface SixArgFunction<P1, P2, P3, P4, P5, P6, R> : Function<R> {
    fun invoke(p1: P1, p2: P2, p3: P3, p4: P4, p5: P5, p6: P6): R
}
