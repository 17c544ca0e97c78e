package random

import java.util.concurrent.ThreadLocalRandom

/** Draws uniform random integers. */
abstract class RandomSource {
    /** A value in [0, until); until must be positive. */
    abstract fun nextInt(until: Int): Int

    companion object {
        @JvmField
        val IMPL: RandomSource = object : RandomSource() {
            override fun nextInt(until: Int) = ThreadLocalRandom.current().nextInt(until)
        }

        @JvmField
        val DEFAULT: RandomSource = object : RandomSource() {
            override fun nextInt(until: Int) = IMPL.nextInt(until)
        }
    }
}
