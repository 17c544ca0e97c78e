/*
 * Process-wide concurrent map from app name to instance, filled and emptied by AppInstance.
 */
package appregistry

import apps.AppInstance
import java.util.concurrent.ConcurrentHashMap

/** The live apps by name. */
object AppRegistry {
    @JvmField val apps: MutableMap<String, AppInstance> = ConcurrentHashMap()
}
