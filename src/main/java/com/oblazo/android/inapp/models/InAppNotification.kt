package com.oblazo.android.inapp.models

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient

import com.oblazo.android.commons.utils.Log
import com.oblazo.android.inapp.Utils.InAppUtils
import com.oblazo.android.inapp.callbacks.ShowInAppCallback

import java.net.HttpURLConnection
import java.net.URL

/**
 * Shows a campaign in a WebView: its HTML is read from the campaign's contentUrl and drawn with
 * the custom data filled in.
 */
object InAppNotification {

    private const val TAG = "[IND]InAppNotification"
    /**
     * 30000 ms is 30 s, applied separately to the connect and to the read.
     */
    private const val TIMEOUT = 30000

    /**
     * Reads the campaign's HTML on a background thread, then draws it in the WebView. The callback
     * hears onSuccess when the HTML is there, onLoad when the page has loaded, onShowTimeFinished
     * when the campaign's showTime (seconds, when > 0) has passed since, or onFail.
     */
    @JvmStatic
    fun showInApp(context: Context, webView: WebView, inApp: InApp, callback: ShowInAppCallback?) {
        val code = inApp.schema.code
        val main = Handler(Looper.getMainLooper())
        // The HTML is read on a new thread because Android forbids network calls on the main
        // thread.
        Thread {
            try {
                val html = readContent(inApp.schema.contentUrl)
                // The WebView is only touched on the main thread, through this post.
                main.post {
                    // With no callback, a default that only logs hears the events. A failure then
                    // is only logged, since onFail below is called with ?.
                    val show = callback ?: ShowInAppCallback()
                    webView.webViewClient = object : WebViewClient() {
                        private var loaded = false

                        override fun onPageFinished(view: WebView, url: String?) {
                            super.onPageFinished(view, url)
                            // A page may report more than one finish; onLoad and the show-time
                            // countdown start only once.
                            if (loaded) return
                            loaded = true
                            show.onLoad(code, view)
                            val showTime = inApp.properties.showTime
                            if (showTime > 0) {
                                // showTime is in seconds. For example, 5 gives a delay of 5000 ms.
                                main.postDelayed({ show.onShowTimeFinished(code, view, showTime) }, showTime * 1000L)
                            }
                        }
                    }
                    // onSuccess comes before drawInApp, so it is heard before the page is drawn.
                    show.onSuccess(inApp)
                    InAppUtils.drawInApp(context, inApp, webView, html, show)
                }
            } catch (e: Exception) {
                // Only the read is covered. The code inside main.post runs later on the main
                // thread, outside this try.
                Log(TAG, context).e("content of $code: ${e.localizedMessage}").writeLog()
                main.post {
                    callback?.onFail(code, webView, InAppErrorMessage.INAPP_CONTENT_MESSAGE.errorMessage)
                }
            }
        }.start()
    }

    /**
     * The text at the url; an answer other than 2xx is an error.
     */
    private fun readContent(contentUrl: String?): String {
        // A null or blank url fails before any connection and ends in onFail.
        if (contentUrl.isNullOrBlank()) throw IllegalArgumentException("no contentUrl")
        val connection = URL(contentUrl).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = TIMEOUT
            connection.readTimeout = TIMEOUT
            val code = connection.responseCode
            // Any non-2xx status is thrown. For example, 404 becomes "HTTP 404", which is logged
            // before onFail.
            if (code !in 200..299) throw IllegalStateException("HTTP $code")
            // The body is always decoded as UTF-8, whatever charset the answer names.
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            // disconnect runs on every path, including a thrown status or a failed read.
            connection.disconnect()
        }
    }
}
