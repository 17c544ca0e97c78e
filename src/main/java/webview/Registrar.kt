package webview

import messaging.Codec
import messaging.MessageBridge
import messaging.StandardCodec

/** The messenger and codec that the proxy APIs talk through. */
open class ProxyApiRegistrar(@JvmField val binaryMessenger: MessageBridge) {
    private val codec = StandardCodec()

    fun codec(): Codec = codec
}

/** A registrar that also holds the proxy instances. */
open class Registrar(binaryMessenger: MessageBridge) : ProxyApiRegistrar(binaryMessenger) {
    @JvmField
    val instances = InstanceManager()
}
