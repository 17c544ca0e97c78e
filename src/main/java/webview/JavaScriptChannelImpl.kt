package webview

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import app.tasks.TaskDispatcher

/** A JavaScript channel: each message the page posts is sent to Dart from the main thread. */
class JavaScriptChannelImpl(@JvmField val api: JavaScriptChannelApi) {
    @JavascriptInterface
    fun postMessage(message: String) {
        Handler(Looper.getMainLooper()).post(TaskDispatcher(this, message, 17))
    }
}

/** The registrar that JavaScript channels reach Dart through. */
class JavaScriptChannelApi(@JvmField val registrar: ProxyApiRegistrar)
