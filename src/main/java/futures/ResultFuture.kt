package futures

import java.util.concurrent.Future

/** A future whose completion FutureListener is told of. */
interface ResultFuture : Future<Any?>
