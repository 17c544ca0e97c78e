package webview

/** A JavaScript channel, which posts messages to Dart through its api's registrar. */
class JavaScriptChannelImpl(@JvmField val api: JavaScriptChannelApi)

/** The registrar that JavaScript channels reach Dart through. */
class JavaScriptChannelApi(@JvmField val registrar: ProxyApiRegistrar)
