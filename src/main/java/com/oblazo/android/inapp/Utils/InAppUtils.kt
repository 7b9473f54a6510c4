/*
 * Handles taps on an in-app message, renders its HTML in a WebView and provides small helpers for
 * the in-app database, JSON parsing and hashing an external code. A tap arrives either as a JSON
 * action string through inAppWasTapped or as an InApp with its own action. Both end in the
 * five-argument inAppWasClicked, which launches the matching intent and then records the click
 * through EventUtils and ShowInAppUtils. drawInApp posts its WebView work to the view's thread and
 * always sends the print event afterwards.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context
import android.content.Intent
import android.util.Log
import android.webkit.WebView

import com.oblazo.android.commons.models.CoreAction
import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.DeviceUtils
import com.oblazo.android.inapp.InAppConstants
import com.oblazo.android.inapp.callbacks.InAppWasShownCallback
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.dao.InAppDatabase
import com.oblazo.android.inapp.interfaces.WebAppInterface
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppAction
import com.oblazo.android.inapp.models.InAppErrorMessage

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal object InAppUtils {

    private const val TAG = "[IND]InAppUtils"
    private const val OBLAZO_INTERFACE = "InAppOblazoInterface"

    /**
     * Old inAppWasClicked
     */
    @Deprecated(message = "Old inAppWasClicked", ReplaceWith("inAppWasClicked(context: Context, inApp: InApp, action: InAppAction?, intent: Intent?, isAppAction: Boolean)"))
    fun inAppWasClicked(
            context: Context,
            inApp: InApp,
            intent: Intent?,
    ): Boolean {
        // Treats the in-app as an app action only when its stored action type is APP, and passes
        // that same action along.
        return inAppWasClicked(
                context,
                inApp,
                inApp.properties.action,
                intent,
                inApp.properties.action.type == CoreAction.Type.APP
        )
    }

    /**
     * Mark as clicked
     * @param inApp the inApp object
     * @param actionString action: string
     * @return error message if there is an error
     */
    @Throws(JSONException::class)
    fun inAppWasTapped(
        context: Context,
        inApp: InApp,
        actionString: String?
    ): String? {
        // Returns null on success and otherwise an error text with the in-app id. The JSON must
        // hold an "action" key, or JSONObject throws a JSONException to the caller.
        if (actionString != null) {
            val action = InAppAction(JSONObject(actionString)["action"])
            val intent = action.getIntent(context)
            val isCalledApp = action.type == CoreAction.Type.APP
            if (!inAppWasClicked(context, inApp, action, intent, isCalledApp)) {
                return "inAppWasClicked error " + inApp.inAppId
            }
        } else {
            return "inAppWasClicked no action " + inApp.inAppId
        }
        return null
    }

    fun inAppWasClicked(
        context: Context,
        inApp: InApp,
        action: InAppAction?,
        intent: Intent?,
        isAppAction: Boolean
    ): Boolean {
        // A supplied intent takes priority; otherwise one is built from the action, and both may
        // stay null.
        var intentAction = intent
        if (intentAction == null && action != null) {
            intentAction = action.getIntent(context)
        }
        return try {
            // App actions go through InAppSendStatistics.getIntent and are skipped entirely while
            // the intent-action preference is disabled. Other actions start the intent unless
            // their type is NOACTION, and a null action also reaches startIntentAction.
            if (isAppAction) {
                if (!InAppPreferenceUtils.getIntentActionDisabled(context)) {
                    val intentCalledApp = InAppSendStatistics.getIntent(
                        context,
                        isAppAction,
                        intentAction,
                        "content",
                        inApp,
                        action
                    )
                    intentCalledApp?.run {
                        // The assignment replaces any existing flags. NEW_TASK is needed because
                        // the context may not be an Activity.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        context.startActivity(this)
                    }
                }
            } else if (action?.type != CoreAction.Type.NOACTION) {
                startIntentAction(context, intentAction)
            }
            // The click is recorded even when no intent was started, as long as nothing above
            // threw. Any exception, including one from these two calls, makes the method return
            // false.
            EventUtils.sendEventClick(context, inApp)
            ShowInAppUtils.addNewInAppClick(context, inApp)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }


    /**
     * A null intent does nothing, and a failed start is logged instead of rethrown, so a bad deep
     * link does not make inAppWasClicked return false.
     */
    private fun startIntentAction(context: Context?, intentAction: Intent?) {
        val log = com.oblazo.android.commons.utils.Log(TAG, context)
        intentAction?.let {
            try {
                context?.startActivity(it)
            } catch (e: Exception) {
                log.e("deeplink incorrect: ${e.localizedMessage}").writeLog()
            }
        }
    }

    /**
     * If the DAO is null nothing is deleted, but the database is still closed.
     */
    fun clearDatabase(context: Context) {
        val inAppDatabase = InAppDatabase(context).open()
        val inAppDao = inAppDatabase.mInAppDao
        inAppDao?.deleteInAppDatabase()
        inAppDatabase.close()
    }

    /**
     * Null, empty and malformed input all give an empty JSONArray.
     */
    fun convertToJSONArray(value: String?): JSONArray {
        var jsonArray = JSONArray()
        try {
            if (value != null && value != "") {
                jsonArray = JSONArray(value)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonArray
    }

    /**
     * Draw inApp
     * @param context context
     * @param inApp InApp to show
     * @param webView component where draw the InApp
     * @param html html content
     * @param show ShowInAppCallback
     */
    fun drawInApp(
        context: Context,
        inApp: InApp,
        webView: WebView,
        html: String,
        show: ShowInAppCallback
    ) {
        // Posting runs the block on the WebView's UI thread, so drawInApp can be called from any
        // thread.
        webView.post {
            try {
                webView.settings.javaScriptEnabled = true
                webView.isHorizontalScrollBarEnabled = false
                webView.isVerticalScrollBarEnabled = false
                webView.settings.useWideViewPort = true
                webView.settings.loadWithOverviewMode = true
                var htmlWithData = html
                // Each custom data entry replaces every "{{key}}" placeholder; for example, key
                // "title" with value "Sale" turns "{{title}}" into "Sale". Placeholders with no
                // matching key stay in the HTML.
                inApp.customData?.forEach { tag ->
                    htmlWithData = htmlWithData.replace("{{" + tag.key + "}}", tag.value)
                }
                // The interface is registered before loading so that the page script can reach it
                // under this name, and the configured script is appended to the end of the HTML.
                webView.addJavascriptInterface(WebAppInterface(context, inApp, show), OBLAZO_INTERFACE)
                webView.loadDataWithBaseURL(null, htmlWithData + InAppConstants.SCRIPT, InAppConstants.MIME_TYPE_HTML, InAppConstants.UTF8, null)
            } catch (e: Exception) {
                Log.e(TAG, "Error: " + InAppErrorMessage.INAPP_CONTENT_MESSAGE.errorMessage + " description: " + e.localizedMessage)
            } finally {
                // Sent in finally, so the print event goes out even when setup or loading failed.
                EventUtils.sendEventPrint(context, inApp)
            }
        }
    }

    @Deprecated("Use ShowInAppUtils.inAppValidations")
    fun inAppWasShown(context: Context, inApp: InApp, callback: InAppWasShownCallback?) {
        // Without a valid app key format, only an error is logged and the callback is never
        // called.
        if (InAppValidations.isValidFormatRequest(context)) {
            val inAppCode = inApp.schema.code
            InAppFilterUtils.inAppWasGot(context, inAppCode, null, null, false, false, InAppWasShownListener(callback), null)
        } else {
            ErrorMessage.APPKEY_BAD_REQUEST.errorMessage?.let {
                Log.e(TAG, it)
            }
        }
    }


    fun setExternalCode(context: Context, code: String?): String {
        // Uses the stored app key as the key of an HmacSHA256 hash over the given code.
        return DeviceUtils.hMac(context, "HmacSHA256", CorePreferenceUtils.getAppKey(context), code)
    }


}
