package channel

/** The same named channel as channels.MessageChannel, under the name the sending side uses. */
typealias BasicChannel = channels.MessageChannel
