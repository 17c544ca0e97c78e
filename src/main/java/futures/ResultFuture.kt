package futures

import java.util.concurrent.Future

/** A future of a result, handed to a FutureListener. */
interface ResultFuture : Future<Any?>
