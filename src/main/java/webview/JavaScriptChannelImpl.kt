package webview

/** A JavaScript channel, which posts messages to Dart through its api's registrar. */
class JavaScriptChannelImpl(@JvmField val api: ProxyApiImpl)
