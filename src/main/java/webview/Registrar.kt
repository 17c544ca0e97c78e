/*
 * Provides the messenger and an encoding codec. identify decides how an outgoing message is
 * rewritten before encoding.
 */
package webview

import messaging.Codec
import messaging.MessageBridge
import messaging.StandardCodec

/** The messenger and codec that the proxy APIs talk through. */
open class ProxyApiRegistrar(@JvmField val binaryMessenger: MessageBridge) {
    private val codec = object : StandardCodec() {
        override fun encodeMessage(message: Any?) = super.encodeMessage(identify(message))
    }

    fun codec(): Codec = codec

    /** The message with registered instances in a list written as their ids. */
    protected open fun identify(message: Any?): Any? = message
}

/** A registrar that also holds the proxy instances. */
open class Registrar(binaryMessenger: MessageBridge) : ProxyApiRegistrar(binaryMessenger) {
    @JvmField
    val instances = InstanceManager()

    /**
     * Each registered list item becomes its id, so listOf(channel, "hi") with channel under 3
     * becomes listOf(3L, "hi"). Nulls, unregistered items and nested lists stay as they are.
     */
    override fun identify(message: Any?) = if (message is List<*>) message.map { v -> v?.let(instances::identifierOf) ?: v } else message
}
