package upstream

import java.io.IOException

/** Work that loads (`e`) and can be cancelled (`l`). */
interface Loadable {
    @Throws(IOException::class)
    fun e()
    fun l()
}
