/*
 * load declares IOException for Java callers; cancelLoad returns nothing.
 */
package upstream

import java.io.IOException

/** Work that loads and can be cancelled. */
interface Loadable {
    @Throws(IOException::class)
    fun load()
    fun cancelLoad()
}
