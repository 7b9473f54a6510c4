package com.oblazo.example

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView

import com.oblazo.stub.AndroidKeyStoreProvider
import com.oblazo.stub.StubServer

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the example under Robolectric, its host here, and does the host's part only: starts the stub
 * server, installs the AndroidKeyStore stand-in, builds the Activity, lets WebViews report their page
 * loads, and runs the main looper until the example is done. Not part of the test run (see README).
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRunner {

    @Test
    fun run() {
        val stub = StubServer.start()
        // Installed before setup(), because setup() runs onCreate and so Oblazo.init.
        AndroidKeyStoreProvider.install()
        val intent = Intent(RuntimeEnvironment.getApplication(), ExampleActivity::class.java)
            .putExtra("serverUrl", stub.url())
            .putExtra("appKey", stub.seed.getString("appKey"))
        val activity = Robolectric.buildActivity<ExampleActivity>(ExampleActivity::class.java, intent).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        var webView: WebView? = null
        // A 30-second cap keeps a chain that never answers from holding the run forever.
        val end = System.currentTimeMillis() + 30000
        while (!activity.finished && System.currentTimeMillis() < end) {
            // Answers are posted to the main looper, so the callbacks only run when it is idled
            // here.
            shadowOf(Looper.getMainLooper()).idle()
            // The WebView exists only once inApp has run. Its page-load callbacks are fired once,
            // the first time it is found.
            if (webView == null) {
                webView = content.getChildAt(0) as? WebView
                webView?.let { shadowOf(it).performSuccessfulPageLoadClientCallbacks() }
            }
            // Gives the background request threads time to reach the server and post their
            // answers.
            Thread.sleep(10)
        }
        // Prints at most 300 characters, with runs of whitespace collapsed to one space.
        webView?.let { println("WebView holds: " + shadowOf(it).lastLoadDataWithBaseURL?.data?.replace(Regex("\\s+"), " ")?.take(300)) }
        stub.stop()
    }
}
