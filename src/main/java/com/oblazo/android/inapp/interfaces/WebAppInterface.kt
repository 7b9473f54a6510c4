/*
 * Connects JavaScript running in a web view to the in-app message flow; each method marked
 * @JavascriptInterface can be called from page script. onClick turns a JSON action into an
 * InAppAction, stores it on the in-app and reports success or failure through the optional
 * ShowInAppCallback. submit checks form values against the form options, sends the values and any
 * customer data as events, and reports the result. The context, in-app and callback are fixed at
 * construction and shared by every call.
 */
package com.oblazo.android.inapp.interfaces

import android.content.Context
import android.util.Log
import android.webkit.JavascriptInterface

import com.oblazo.android.commons.models.CoreAction
import com.oblazo.android.inapp.Utils.EventUtils
import com.oblazo.android.inapp.Utils.InAppFormUtils
import com.oblazo.android.inapp.Utils.InAppUtils
import com.oblazo.android.inapp.callbacks.ShowInAppCallback
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppAction
import com.oblazo.android.inapp.models.InAppForm

import org.json.JSONException
import org.json.JSONObject

open class WebAppInterface
/**
 * Instantiate the interface and set the context
 */
(
    private val context:Context,
    private val inApp: InApp,
    private val show: ShowInAppCallback?
) {

    @JavascriptInterface
    open fun onClick(actionString: String?) {
        actionString?.let {
            // The string must be a JSON object with an "action" member, which goes to InAppAction
            // as it is; the action is saved on the in-app's properties before the click is
            // recorded.
            val action = InAppAction(JSONObject(actionString).get("action"))
            inApp.properties.action = action
            val intent = action.getIntent(context)
            // APP-type actions open an activity of the app; the others start their intent.
            val isAppAction = (action.type == CoreAction.Type.APP)
            if (InAppUtils.inAppWasClicked(context, inApp, action, intent, isAppAction)) {
                // When the click is recorded, both callback overloads fire, with the one that
                // takes no arguments first.
                show?.didClicked()
                show?.didClicked(inApp, action)
            } else {
                show?.onFail(inApp.inAppId.toString(), null, "WebAppInterface inAppWasClicked error")
            }
        }?: run {
            // Runs when no action string arrives; the failure reports the in-app id as text.
            show?.onFail(inApp.inAppId.toString(), null, "WebAppInterface no action")
        }
    }

    @JavascriptInterface
    fun showToast(toast: String) {
        // Writes the given text to the log under a fixed tag.
        Log.e("test oblazo", toast)
    }

    @JavascriptInterface
    fun submit(formOptionsString: String?, jsonValues: String?, jsonCustomer: String?) {
        formOptionsString?.let { str ->
            try {
                // The form options are parsed first; a JSONException from any parsing in this
                // block is only printed, so the callback is not told.
                val form = InAppForm(JSONObject(str))
                jsonValues?.let {
                    val errors = InAppFormUtils.checkFieldsForm(form, JSONObject(jsonValues))
                    if (errors.isNotEmpty()) {
                        show?.didFormError(inApp, errors)
                        // This leaves submit itself, so invalid values send neither the form event
                        // nor the customer data.
                        return
                    } else {
                        // Send form event with validate fields
                        EventUtils.sendEventForm(context, inApp, JSONObject(jsonValues))
                        show?.didFormSubmit(inApp)
                    }
                }
                // Customer data is sent even when jsonValues is null, since that branch only runs
                // when values are given.
                jsonCustomer?.let {
                    // An empty customer object sends no event.
                    if (JSONObject(jsonCustomer).length() > 0) {
                        EventUtils.sendEventFormToCustomer(context, JSONObject(jsonCustomer))
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

}
