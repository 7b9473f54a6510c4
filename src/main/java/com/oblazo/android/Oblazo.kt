package com.oblazo.android

import android.app.Activity
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton

import com.oblazo.android.commons.models.Channel
import com.oblazo.android.commons.models.CoreTopic
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.commons.models.ExecutorType
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.customer.CustomerOblazo
import com.oblazo.android.customer.callbacks.CustomerCallback
import com.oblazo.android.customer.callbacks.CustomerFieldCallback
import com.oblazo.android.inapp.InAppConfiguration
import com.oblazo.android.inapp.InAppOblazo
import com.oblazo.android.inapp.callbacks.InAppCallback
import com.oblazo.android.inapp.callbacks.InAppTopicCallback
import com.oblazo.android.inapp.callbacks.InAppTopicListCallback
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.models.InAppErrorModel
import com.oblazo.android.inapp.models.InAppTopic
import com.oblazo.android.inbox.Inbox
import com.oblazo.android.inbox.callbacks.InboxCallback
import com.oblazo.android.inbox.callbacks.InboxCountersCallback
import com.oblazo.android.inbox.models.InboxStatus
import com.oblazo.android.push.Configuration
import com.oblazo.android.push.OblazoPush
import com.oblazo.android.push.callbacks.DeviceCallback
import com.oblazo.android.push.callbacks.EventCallback
import com.oblazo.android.push.callbacks.InitCallBack
import com.oblazo.android.push.callbacks.TopicsCallback
import com.oblazo.android.push.models.Device
import com.oblazo.android.push.models.Topic

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

/**
 * Class defining the methods for the integration
 */
object Oblazo {
    /**
     * This tag prefixes every log line written from this object.
     */
    private val TAG = "[IND]oblazo"

    /**
     * Init method for oblazo integration.
     * @param context Context for application
     * @param configuration [Configuration] Object for Android Initialization
     */
    fun init(context: Context, configuration: Configuration?) {
        OblazoPush.init(context, configuration, null)
    }


    /**
     * Init method for oblazo integration.
     * @param context Context for application
     * @param configuration [Configuration] Object for Android Initialization
     * @param initCallBack [InitCallBack] Callback to the result of the init call
     */
    fun init(context: Context, configuration: Configuration?, initCallBack: InitCallBack?) {
        OblazoPush.init(context, configuration, initCallBack)
    }

    /**
     * Init method with appKey and senderId.
     * @param context Context for application
     * @param appKey String with Your oblazo APPKEY project
     * @param senderId String with Google SenderID for Google Notifications
     */
    fun init(context: Context, appKey: String?, senderId: String?) {
        // With a null callback, init gives no result back.
        init(context, appKey, senderId, null)
    }

    /**
     * Init method for oblazo integration.
     * @param context Context for application
     * @param appKey String with Your oblazo APPKEY project
     * @param senderId String with Google SenderID for Google Notifications
     * @param initCallBack [InitCallBack] Callback to the result of the init call
     */
    fun init(context: Context, appKey: String?, senderId: String?, initCallBack: InitCallBack?) {
        OblazoPush.init(context, appKey, senderId, initCallBack)
    }


    /**
     * Method to set Default [android.app.Activity] Class to show
     * @param context Context for application
     * @param activity Activity class Name to show
     */
    fun setDefaultActivity(context: Context, activity: String?) {
        CorePreferenceUtils.setDefaultActivity(context, activity)
    }

    /**
     * Method to set Default [android.app.Activity] Class to show
     * @param context Context for application
     * @param activity [android.app.Activity] Class to show
     */
    fun setDefaultActivity(context: Context, activity: Activity) {
        // Only the class's fully qualified name is stored; the instance passed in is not kept.
        setDefaultActivity(context, activity::class.java.name)
    }

    /**
     * Method to set type of thread to execute concurrent updates.
     * @param context Context for application
     * @param executorType Type of executor to use.
     */
    fun setExecutorType(context: Context, executorType: ExecutorType?) {
        CorePreferenceUtils.setExecutorType(context, executorType)
    }

    /**
     * Get the inbox
     * @param context Context for application
     * @param callback [InboxCallback] response to the call
     */
    fun getInbox(context: Context, callback: InboxCallback?) {
        Inbox.getInbox(context, callback)
    }

    /**
     * Get the inbox with pagination and filters.
     * @param context Context for application
     * @param page Actual page of the information to return
     * @param pageSize Size of the information to return
     * @param dateFrom FromDate to filter the inbox getting
     * @param dateTo ToDate to filter the inbox getting
     * @param statusList [InboxStatus] Status for inbox filtering
     * @param callback [InboxCallback] Callback to the response received
     */
    fun getInbox(context: Context, page: Int?, pageSize: Int?, dateFrom: String?,
                 dateTo: String?, statusList: Array<InboxStatus>?,
                 callback: InboxCallback?) {
        Inbox.getInbox(context, page, pageSize, dateFrom, dateTo, statusList, callback)
    }

    /**
     * Get the inbox message counters
     * @param context Context for application
     * @param callback [InboxCountersCallback] response to the call
     */
    fun getMessagesCount(context: Context, callback: InboxCountersCallback?) {
        Inbox.getMessagesCount(context, callback)
    }

    /**
     * Method to assign or update customer fields.
     * @param context Application context.
     * @param fields JSONObject with the fields to modify.
     * @param callback [CustomerCallback] callback for get the result of the process.
     */
    fun assignOrUpdateValueToCustomerFields(context: Context,
                                            fields: JSONObject, callback: CustomerCallback?) {
        CustomerOblazo.updateValueToCustomerFields(context, fields, callback)
    }

    /**
     * Method to remove values from customer fields.
     * @param context Application context.
     * @param fieldNames list of customer field names to remove.
     * @param callback [CustomerCallback] callback for get the result of the process.
     */
    fun deleteValuesFromCustomerFields(context: Context, fieldNames: ArrayList<String>, callback: CustomerCallback?) {
        CustomerOblazo.deleteValuesFromCustomerFields(context, fieldNames, callback)
    }

    /**
     * Get Customer Data from the server
     * @param context Application context.
     * @param callback [CustomerCallback] callback for get the result of the process.
     */
    fun getCustomer(context: Context, callback: CustomerCallback?) {
        CustomerOblazo.getCustomer(context, callback)
    }

    /**
     * Get the value for each custom field from customer.
     * @param context Application context.
     * @param fieldNames List of fields to retrive the value.
     * @param callback [CustomerFieldCallback] callback for get the result of the process.
     */
    fun getCustomerInformation(context: Context, fieldNames: ArrayList<String>, callback: CustomerFieldCallback?) {
        CustomerOblazo.getCustomerInformation(context, fieldNames, callback)
    }

    /**
     * This method is responsible for the "LOGIN" with oblazo on Push Service
     * @param context Context for application
     * @param externalId String with externalcode desired
     * @param callback [DeviceCallback] Callback to the device
     **/
    fun logIn(context: Context, externalId: String?, callback: DeviceCallback?) {
        OblazoPush.logIn(context, externalId, callback)
    }

    /**
     * This method is responsible for the "LOGOUT" with oblazo on Push Service
     * @param context Context for application
     * @param callback [DeviceCallback] Callback to the device
     */
    fun logOut(context: Context, callback: DeviceCallback?) {
        OblazoPush.logOut(context, callback)
    }

    /**
     * This method is responsible for the setExternalCode
     * @param context Context for application
     * @param externalCode String with externalcode desired
     * @param callback [DeviceCallback] Callback to the device
     * use {@link Oblazo#logIn} and {@link Oblazo#logOut}
     * */
    @Deprecated("use {@link Oblazo#logIn} and {@link Oblazo#logOut}\n      ",
            ReplaceWith("logIn(context, externalCode, callback)"))
    fun setExternalCode(context: Context, externalCode: String?, callback: DeviceCallback?) {
        // This delegates unchanged to logIn, so both calls behave the same.
        logIn(context, externalCode, callback)
    }

    /**
     * Method to use for link the device and customer.
     * @param context Application context.
     * @param externalId External id for customer.
     * @param channel Channel for link.
     * @param callback [CustomerCallback] callback for get the result of the process.
     */
    fun link(context: Context, externalId: String, channel: Channel,
             callback: CustomerCallback?) {
        // Linking is a push logIn with the same externalId. LinkCallback receives the device
        // result together with the channel and the caller's callback.
        logIn(context, externalId, LinkCallback(context, channel, callback))
    }

    /**
     * Method to use for unlink the device and customer.
     * @param context Application context.
     * @param channel Channel for unlink.
     * @param callback [CustomerCallback] callback for get the result of the process.
     */
    fun unlink(context: Context, channel: Channel,
               callback: CustomerCallback?) {
        // Unlinking is a push logOut. UnlinkCallback receives the result together with the channel
        // and the caller's callback.
        logOut(context, UnlinkCallback(context, channel, callback))
    }

    /**
     * Send the customEvents.
     * @param context Context for application
     * @param eventCustom String with Key for the Event
     * @param eventCallback [EventCallback]
     */
    fun sendCustomEvent(context: Context, eventCustom: String?,
                        eventCallback: EventCallback?) {
        // With no custom data, null is passed on as customData.
        sendCustomEvent(context, eventCustom, null, eventCallback)
    }

    /**
     * Send the customEvents.
     * @param context Context for application
     * @param eventCustom String with Key for the Event
     * @param customData JSONObject with data custom
     * @param eventCallback [EventCallback]
     */
    fun sendCustomEvent(context: Context, eventCustom: String?,
                        customData: JSONObject?, eventCallback: EventCallback?) {
        OblazoPush.sendCustomEvent(context, eventCustom, customData, eventCallback)
    }

    /**
     * Send the customEvents.
     * @param context Application context.
     * @param eventCode String with Key for the Event
     * @param customData JSONObject with data custom
     * @param callback [CustomerCallback]
     */
    fun sendCustomerCustomEvent(context: Context, eventCode: String,
                                customData: JSONObject,
                                callback: CustomerCallback?) {
        CustomerOblazo.sendCustomEvent(context, eventCode, customData, callback)
    }

    /**
     * Method to get Data from the Device
     * @param context Context for application
     * @param callback [DeviceCallback] Callback to the device
     */
    fun deviceGet(context: Context, callback: DeviceCallback?) {
        OblazoPush.deviceGet(context, callback)
    }

    /**
     * Method to get Topics in the Project
     * @param context Context for application
     * @param callback [TopicsCallback] Callback to the topic
     */
    fun topicsList(context: Context, callback: TopicsCallback?) {
        // The callback is wrapped in TopicsListCallback, so the caller may get a result built
        // after further steps rather than the raw push response.
        OblazoPush.topicsList(context, TopicsListCallback(context, callback))
    }

    /**
     * Method for Subscribe a list of Topics
     * @param context Context for application
     * @param topicCodes List of codes topics
     * @param callback [TopicsCallback] Callback to the topic
     */
    fun topicsSubscribe(context:Context,topicCodes:Array<String>?,callback:TopicsCallback?){
        // The codes are passed to the wrapper as well as to the push call, so a later step can use
        // the same list.
        OblazoPush.topicsSubscribe(context,topicCodes,
                TopicsSubscribeCallback(context,topicCodes,callback))
    }

    /**
     * Method for Subscribe a list of Topics
     * @param context Context for application
     * @param topics List of [com.oblazo.android.push.models.Topic]
     * @param callback [TopicsCallback] Callback to the topic
     */
    fun topicsSubscribe(context:Context,topics:Array<Topic>?,callback:TopicsCallback?){
        // A null array does nothing at all, and the callback is never invoked. An empty array
        // still makes the call, with no codes.
        if (topics != null) {
            val topicsCodes = ArrayList<String>()
            for (topic in topics) {
                // Null entries and topics without a code are skipped, so the array sent can be
                // shorter than the one given.
                topic?.code?.run {
                    topicsCodes.add(this)
                }
            }
            topicsSubscribe(context, topicsCodes.toTypedArray(), callback)
        }
    }

    /**
     * Method for Unsubscribe a list of Topics
     * @param context Context for application
     * @param topicCodes List of codes Topics
     * @param callback [TopicsCallback] Callback to the topic
     */
    fun topicsUnsubscribe(context:Context,topicCodes:Array<String>?,callback:TopicsCallback?){
        // The codes are passed to the wrapper as well as to the push call, as in subscribe.
        OblazoPush.topicsUnsubscribe(context,topicCodes,
                TopicsUnsubscribeCallback(context,topicCodes,callback))
    }

    /**
     * Method for Unsubscribe a list of Topics
     * @param context Context for application
     * @param topics List of [com.oblazo.android.push.models.Topic]
     * @param callback [TopicsCallback] Callback to the topic
     */
    fun topicsUnsubscribe(context:Context,topics:Array<Topic>?,callback:TopicsCallback?){
        // A null array does nothing at all, and the callback is never invoked.
        if (topics != null) {
            val topicsCodes = ArrayList<String>()
            for (topic in topics) {
                // Null entries and topics without a code are dropped before unsubscribing.
                topic?.code?.run {
                    topicsCodes.add(this)
                }
            }
            topicsUnsubscribe(context, topicsCodes.toTypedArray(), callback)
        }
    }


    /**
     * Method to notify programmatically the result from permission asking.
     * You need to notify every response to this method to the integration receive the response.
     * @param context Context for application
     * @param requestCode Value Passed in the Permission Order
     * @param permissions Array of permissions to set
     * @param grantResults Array of results of permissions to set
     */
    fun onRequestPermissionsResult(context: Context?,
                                            requestCode: Int,
                                            permissions: Array<String?>,
                                            grantResults: IntArray) {
        OblazoPush.onRequestPermissionsResult(context, requestCode, permissions, grantResults)
    }

    /**
     * Method to disable the device for receiving messages
     * @param context Context for application
     * @param callback [DeviceCallback] Callback to the device
     */
    fun deviceDisable(context: Context, callback: DeviceCallback?) {
        OblazoPush.deviceDisable(context, callback)
    }

    /**
     * Method to enable the device for receiving messages again
     * @param context Context for application
     * @param callback [DeviceCallback] Callback to the device
     */
    fun deviceEnable(context: Context, callback: DeviceCallback?) {
        OblazoPush.deviceEnable(context, callback)
    }

    /**
     * Method to Init and ShowInApp.
     * @param context Context for application
     * @param inAppCode Code for identify the InApp.
     * @param webView WebView in which the InAp show.
     * @param show [ShowInAppCallback] Callback to get ShowInApp response.
     */
    fun showInApp(context: Context, inAppCode: String, webView: WebView, show: ShowInAppCallback?) {
        InAppOblazo.showInApp(context, inAppCode, webView, show)
    }
    /**
     * Method to Init and ShowInApp.
     * @param context Context for application
     * @param configuration InAppConfiguration object for the InApp Call
     * @param inAppCode Code for identify the InApp.
     * @param webView WebView in which the InAp show.
     * @param show [ShowInAppCallback] Callback to get ShowInApp response.
     */
    fun showInApp(context: Context?, configuration: InAppConfiguration, inAppCode: String, webView: WebView, show: ShowInAppCallback?) {
        InAppOblazo.showInApp(context, configuration, inAppCode, webView, show)
    }

    /**
     * Method to Init and ShowMultipleInApp.
     * @param context Context for application
     * @param tags List of tags for identify the InApp.
     * @param views WebView List for show the inApp.
     * @param show [ShowInAppCallback] Callback to get the ShowInApp Data.
     */
    fun showMultipleInApp(context: Context, tags:ArrayList<String>, views: ArrayList<WebView>, show: ShowInAppCallback?) {
        InAppOblazo.showMultipleInApp(context, tags, views, show)
    }

    /**
     * Method to Init and ShowMultipleInApp.
     * @param context Context for application
     * @param configuration InAppConfiguration object for the InApp Call
     * @param tags List of tags for identify the InApp.
     * @param views WebView List for show the inApp.
     * @param show [ShowInAppCallback] Callback to get the ShowInApp Data.
     */
    fun showMultipleInApp(context: Context, configuration: InAppConfiguration,
                          tags:ArrayList<String>, views:ArrayList<WebView>,
                          show: ShowInAppCallback?) {
        InAppOblazo.showMultipleInApp(context, configuration, tags, views, show)
    }

    /**
     * Method to get popup without link web.
     * @param view View in which the popup is shown.
     * @param context Context.
     * @param inAppId Id for get the popup.
     * @param show [ShowInAppCallback] Callback to get Popup Data.
     */
    fun showPopUp(view: View, context: Context,
                  inAppId: String, show: ShowInAppCallback?) {
        InAppOblazo.showPopUp(view, context, inAppId, show)
    }

    /**
     * Method to get popup with link web.
     * @param context Context.
     * @param configuration InAppConfiguration object for the InApp Call
     * @param view Web/layout view for populate.
     * @param inAppCode Code for get the popup.
     * @param closeIcon [ImageButton] for popup.
     * @param closeIconDisabled boolean indicate if the close button is disabled or not.
     * @param show [ShowInAppCallback] Callback to get Popup Data.
     */
    fun showPopUp(context: Context, configuration: InAppConfiguration,
                  view: View, inAppCode: String,
                  closeIcon: ImageButton?, closeIconDisabled: Boolean,
                  show: ShowInAppCallback?) {
        InAppOblazo.showPopUp(configuration, context, view, inAppCode, closeIcon,
                closeIconDisabled, show)
    }

    /**
     * Method to Init and Show a Custom InApp.
     * @param context Context for application
     * @param configuration InAppConfiguration object for the InApp Call
     * @param inAppCode Code for identify the InApp.
     * @param callback [InAppCallback] listeners for in app events.
     */
    fun showCustomInApp(context:Context, configuration: InAppConfiguration,
                        inAppCode: String, callback: InAppCallback?) {
        InAppOblazo.showCustomInApp(context, configuration, inAppCode, callback)
    }

    /**
     * Method to get a InApp Object.
     * @param context Context for application
     * @param inAppCode Code for identify the InApp.
     * @param callback [InAppCallback] listeners for manual in app events.
     */
    fun inAppGet(context:Context, inAppCode: String, callback: InAppCallback) {
        InAppOblazo.inAppGet(context, inAppCode, callback)
    }

    /**
     * Fetches in-app topics and appends them after the push topics already fetched. With an
     * InAppErrorModel the callback gets no answer from here; the super implementation decides what
     * happens.
     */
    private fun inAppTopicsList(context: Context, pushTopics: Array<Topic>?, topicsCallback: TopicsCallback?){
        InAppOblazo.topicsList(context,object : InAppTopicListCallback(context){
            override fun onError(error: InAppErrorModel) {
                super.onError(error)
            }

            // On failure the push topics still reach the caller as a success, so an in-app outage
            // never hides push results. Failure is reported only when there are no push topics.
            override fun onFail(errorModel: ErrorModel?) {
                if(pushTopics != null){
                    topicsCallback?.onSuccess(pushTopics)
                } else{
                    topicsCallback?.onFail(errorModel)
                }
            }

            override fun onSuccess(topics: ArrayList<InAppTopic>?) {
                // Each in-app topic is copied field by field into a push Topic, so the caller gets
                // one array type for both channels. A null list counts as empty, giving just the
                // push topics.
                val result = topics?.map{topic:CoreTopic -> Topic(topic.code, topic.name,
                        topic.visible, topic.subscribed, topic.parentCode, topic.channel) } ?: emptyList()
                // Push topics come first and in-app topics follow. For example, 3 push and 2
                // in-app topics give an array of 5. With no push topics, only the in-app ones are
                // returned.
                topicsCallback?.onSuccess(pushTopics?.plus(result) ?: result.toTypedArray())
            }
        })
    }

    /**
     * Subscribes the given codes on the in-app channel. The push topics passed in are merged into
     * whatever reaches the caller, on success or on error.
     */
    private fun inAppTopicsSubscribe(context: Context?, topicCodes: Array<String>?,
                                     pushTopics: Array<Topic>?, topicsCallback: TopicsCallback?){
        InAppOblazo.topicsSubscribe(context, topicCodes,object: InAppTopicCallback(){
            // The single-string success is left empty, so only the list overload answers the
            // caller. If that is the overload invoked, topicsCallback is never called.
            override fun onSuccess(topicCodes: String) { }

            override fun onSuccess(topics: ArrayList<InAppTopic>) {
                // Topics are rebuilt from their codes alone. The name repeats the code, subscribed
                // is set to true, and the channel is INAPP, so other fields from the server are
                // dropped.
                val result = (0 until topics.size).map { topics[it].code }.map {
                    Topic(code = it, name = it, visible = true,
                            subscribed = true, parentCode = "", channel = Channel.INAPP)
                }

                // The requested codes are turned back into Topics only to be logged; they are not
                // returned to the caller.
                val requestedTopics = JSONArray(topicCodes).let {jsonStringArray ->
                    (0 until jsonStringArray.length()).map { jsonStringArray.getString(it) }
                }.map {
                    Topic(code = it, name = it, visible = true,
                            subscribed = true, parentCode = "", channel = Channel.INAPP)
                }
                val log = Log(TAG)
                // The indent of 4 pretty-prints the JSON for the debug log only.
                log.d("\"topics inApp topicsSubscribe\": ${Topic.jsonArrayFromTopicArray(requestedTopics.toTypedArray()).toString(4)}").writeLog()
                log.d("\"topics inApp\": ${Topic.jsonArrayFromTopicArray(result.toTypedArray()).toString(4)}").writeLog()
                // The result has the same shape as the topics list: push topics first, then the
                // in-app codes that were subscribed.
                topicsCallback?.onSuccess(pushTopics?.plus(result) ?: result.toTypedArray())
            }

            // The error is logged, then the push topics are still delivered as a success when
            // present. Without them, the in-app error code and message are turned into a fail.
            override fun onError(error: InAppErrorModel) {
                Log(TAG, context).w(error.errorMessage.errorMessage).writeLog()
                if(topicsCallback != null){
                    if(pushTopics != null) {
                        topicsCallback.onSuccess(pushTopics)
                    } else {
                        topicsCallback.onFail(ErrorUtils.showError(error.errorCode.errorId, error.errorMessage.errorMessage))
                    }
                }
            }

        })
    }

    /**
     * This mirrors inAppTopicsSubscribe for unsubscribing, with the same merging and error rules.
     */
    private fun inAppTopicsUnsubscribe(context: Context?, topicCodes: Array<String>?,
                                       pushTopics: Array<Topic>?, topicsCallback: TopicsCallback?){
        InAppOblazo.topicsUnsubscribe(context, topicCodes,object: InAppTopicCallback(){
            // As with subscribe, the single-string overload never reaches the caller.
            override fun onSuccess(topicCodes: String) { }

            // The returned Topics are marked subscribed = true even though this is an unsubscribe,
            // so callers should not rely on that flag here.
            override fun onSuccess(topics: ArrayList<InAppTopic>) {
                val result = (0 until topics.size).map { topics[it].code }.map {
                    Topic(code = it, name = it, visible = true,
                            subscribed = true, parentCode = "", channel = Channel.INAPP)
                }

                // This only rebuilds the requested codes for logging.
                val requestedTopics = JSONArray(topicCodes).let {jsonStringArray ->
                    (0 until jsonStringArray.length()).map { jsonStringArray.getString(it) }
                }.map {
                    Topic(code = it, name = it, visible = true,
                            subscribed = true, parentCode = "", channel = Channel.INAPP)
                }
                val log = Log(TAG)
                log.d("\"topics inApp topicsUnsubscribe\": ${Topic.jsonArrayFromTopicArray(requestedTopics.toTypedArray()).toString(4)}").writeLog()
                log.d("\"topics inApp\": ${Topic.jsonArrayFromTopicArray(result.toTypedArray()).toString(4)}").writeLog()
                topicsCallback?.onSuccess(pushTopics?.plus(result) ?: result.toTypedArray())
            }

            // The same fallback as subscribe applies: push topics win over the in-app error.
            override fun onError(error: InAppErrorModel) {
                Log(TAG, context).w(error.errorMessage.errorMessage).writeLog()
                if(topicsCallback != null){
                    if(pushTopics != null) {
                        topicsCallback.onSuccess(pushTopics)
                    } else {
                        topicsCallback.onFail(ErrorUtils.showError(error.errorCode.errorId, error.errorMessage.errorMessage))
                    }
                }
            }
        })
    }

    /**
     * After the push logIn, links the customer on the channel; a failed logIn reaches the
     * customer callback.
     */
    class LinkCallback(context: Context, private val channel: Channel,
                       private val callback: CustomerCallback?) : DeviceCallback(context) {
        override fun onSuccess(device: Device) {
            CustomerOblazo.link(context, channel, callback)
        }

        override fun onFail(error: ErrorModel?) {
            callback?.onFail(error)
        }
    }

    /**
     * After the push logOut, unlinks the customer on the channel; a failed logOut reaches the
     * customer callback.
     */
    class UnlinkCallback(context: Context, private val channel: Channel,
                         private val callback: CustomerCallback?) : DeviceCallback(context) {
        override fun onSuccess(device: Device) {
            CustomerOblazo.unlink(context, channel, callback)
        }

        override fun onFail(error: ErrorModel?) {
            callback?.onFail(error)
        }
    }

    /**
     * Hands the push topics (none when push failed) on to the in-app topic list.
     */
    class TopicsListCallback(private val context: Context,
                             private val callback: TopicsCallback?) : TopicsCallback() {
        override fun onSuccess(topics: Array<Topic>) {
            inAppTopicsList(context, topics, callback)
        }

        override fun onFail(error: ErrorModel?) {
            Log(TAG, context).w("push topicsList: ${error?.descriptionMessage}").writeLog()
            inAppTopicsList(context, null, callback)
        }
    }

    /**
     * Hands the push topics (none when push failed) on to the in-app subscription of the codes.
     */
    class TopicsSubscribeCallback(private val context: Context, private val codes: Array<String>?,
                                  private val callback: TopicsCallback?) : TopicsCallback() {
        override fun onSuccess(topics: Array<Topic>) {
            inAppTopicsSubscribe(context, codes, topics, callback)
        }

        override fun onFail(error: ErrorModel?) {
            Log(TAG, context).w("push topicsSubscribe: ${error?.descriptionMessage}").writeLog()
            inAppTopicsSubscribe(context, codes, null, callback)
        }
    }

    /**
     * Hands the push topics (none when push failed) on to the in-app unsubscription of the codes.
     */
    class TopicsUnsubscribeCallback(private val context: Context, private val codes: Array<String>?,
                                    private val callback: TopicsCallback?) : TopicsCallback() {
        override fun onSuccess(topics: Array<Topic>) {
            inAppTopicsUnsubscribe(context, codes, topics, callback)
        }

        override fun onFail(error: ErrorModel?) {
            Log(TAG, context).w("push topicsUnsubscribe: ${error?.descriptionMessage}").writeLog()
            inAppTopicsUnsubscribe(context, codes, null, callback)
        }
    }
}
