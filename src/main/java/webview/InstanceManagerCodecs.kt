/*
 * Keeps the StandardCodec creation inside a LockingLazy held in a static field.
 */
package webview

import core.LockingLazy
import messaging.StandardCodec

/** The codec the instance-manager channels share. */
object InstanceManagerCodecs {
    @JvmField
    val CODEC = LockingLazy { StandardCodec() }
}
