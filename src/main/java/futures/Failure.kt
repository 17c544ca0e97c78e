package futures

/** The value of a future that failed. */
class Failure(@JvmField val exception: Throwable)

/** The value of a cancelled future. */
class Cancellation(@JvmField val wasInterrupted: Boolean)
