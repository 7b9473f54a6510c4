/*
 * Runs the SDK's calls strictly one after another, each started from the success callback of the
 * step before: init, the topic list and a subscription to its first topic, login with a customer
 * field written and then read back, the inbox counters, and an in-app campaign shown in a WebView.
 * Each onFail goes to fail, which prints the step and error and ends the chain by setting
 * finished. The in-app step sets finished whether it loads or fails, so every callback either
 * starts the next step or marks the run done.
 */
package com.oblazo.example

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView

import com.oblazo.android.Oblazo
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.customer.callbacks.CustomerCallback
import com.oblazo.android.customer.callbacks.CustomerFieldCallback
import com.oblazo.android.customer.models.Customer
import com.oblazo.android.inapp.InAppConfiguration
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inbox.callbacks.InboxCountersCallback
import com.oblazo.android.inbox.models.InboxCounters
import com.oblazo.android.push.Configuration
import com.oblazo.android.push.callbacks.DeviceCallback
import com.oblazo.android.push.callbacks.InitCallBack
import com.oblazo.android.push.callbacks.TopicsCallback
import com.oblazo.android.push.models.Device
import com.oblazo.android.push.models.Permission
import com.oblazo.android.push.models.Topic

import org.json.JSONObject

/**
 * A host app's use of the SDK: init against the server given as the "serverUrl" extra, then the
 * topics, a customer field, the inbox counters and one in-app campaign, each result printed.
 */
class ExampleActivity : Activity() {

    /** Set when the last step answered. */
    var finished = false

    /**
     * The getter reads the intent extra again on each access and yields null when the extra is
     * absent.
     */
    private val appKey get() = intent.getStringExtra("appKey")
    private val serverUrl get() = intent.getStringExtra("serverUrl")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val configuration = Configuration.Builder(appKey, "example-sender")
            .setUrlDeviceApi("$serverUrl/v1")
            .setUrlInboxApi("$serverUrl/inbox")
            .build()
        // Both success callbacks go on to topics, so the chain starts whether the device was just
        // registered or was already known.
        Oblazo.init(this, configuration, object : InitCallBack() {
            override fun onNewUserRegistered(device: Device) {
                println("device id: ${device.deviceId}")
                topics()
            }

            override fun onOblazoInitialized(permissions: Array<Permission>, device: Device) {
                println("device id: ${device.deviceId}")
                topics()
            }

            override fun onErrorInitialized(error: ErrorModel?) = fail("init", error)
        })
    }

    private fun topics() {
        Oblazo.topicsList(this, object : TopicsCallback() {
            override fun onSuccess(topics: Array<Topic>) {
                println("topics: " + topics.joinToString { it.code + if (it.subscribed) " (subscribed)" else "" })
                // This step needs at least one topic with a code: first() throws on an empty array
                // and the non-null assertion throws on a null code. The success callback gets a
                // topic list again, and the filter below prints only its subscribed entries.
                Oblazo.topicsSubscribe(this@ExampleActivity, arrayOf(topics.first().code!!), object : TopicsCallback() {
                    override fun onSuccess(topics: Array<Topic>) {
                        println("subscribed: " + topics.filter { it.subscribed }.joinToString { "${it.code} (${it.channel?.type})" })
                        customer()
                    }

                    override fun onFail(error: ErrorModel?) = fail("topicsSubscribe", error)
                })
            }

            override fun onFail(error: ErrorModel?) = fail("topicsList", error)
        })
    }

    private fun customer() {
        Oblazo.logIn(this, "example-user", object : DeviceCallback(this) {
            override fun onSuccess(device: Device) {
                // The field is written and then read back in the write's success callback, so the
                // printed value shows the result of the write.
                Oblazo.assignOrUpdateValueToCustomerFields(this@ExampleActivity, JSONObject().put("favouriteTeam", "Blue"),
                    object : CustomerCallback() {
                        override fun onSuccess(customer: Customer?) {
                            Oblazo.getCustomerInformation(this@ExampleActivity, arrayListOf("favouriteTeam"), object : CustomerFieldCallback() {
                                override fun onSuccess(fields: Map<String, Any?>) {
                                    // A field missing from the answer prints "null".
                                    println("customer field favouriteTeam: ${fields["favouriteTeam"]}")
                                    inbox()
                                }

                                override fun onFail(error: ErrorModel?) = fail("getCustomerInformation", error)
                            })
                        }

                        override fun onFail(error: ErrorModel?) = fail("assignOrUpdateValueToCustomerFields", error)
                    })
            }

            override fun onFail(error: ErrorModel?) = fail("logIn", error)
        })
    }

    private fun inbox() {
        Oblazo.getMessagesCount(this, object : InboxCountersCallback() {
            override fun onSuccess(counters: InboxCounters) {
                println("inbox counters: total ${counters.total}, unread ${counters.unread}")
                inApp()
            }

            override fun onFail(error: ErrorModel?) = fail("getMessagesCount", error)
        })
    }

    private fun inApp() {
        // The WebView is made and set as the content view before showInApp, so the campaign is
        // loaded into a view that is already attached.
        val webView = WebView(this)
        setContentView(webView)
        // The in-app API has its own builder and takes the "/v2" path of the same server.
        val configuration = InAppConfiguration.Builder(appKey).setUrlInAppApi("$serverUrl/v2").build()
        Oblazo.showInApp(this, configuration, "welcome", webView, object : ShowInAppCallback() {
            override fun onLoad(idInApp: String?, webView: WebView?) {
                println("in-app $idInApp loaded into the WebView")
                finished = true
            }

            override fun onFail(idInApp: String?, webView: WebView?, message: String?) {
                println("in-app $idInApp failed: $message")
                finished = true
            }
        })
    }

    /**
     * The shared failure route prints the step name and the ErrorModel text, which reads "id text:
     * description", or "null" when the error is null.
     */
    private fun fail(step: String, error: ErrorModel?) {
        println("$step failed: $error")
        finished = true
    }
}
