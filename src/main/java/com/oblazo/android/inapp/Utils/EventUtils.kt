package com.oblazo.android.inapp.Utils

import android.content.Context

import com.oblazo.android.customer.CustomerOblazo
import com.oblazo.android.inapp.api.InAppClient
import com.oblazo.android.inapp.api.request.EventInAppRequest
import com.oblazo.android.inapp.api.request.InAppFormRequest
import com.oblazo.android.inapp.models.InApp

import org.json.JSONObject

/**
 * Sends the events of a campaign: print (shown), click, form, and the form's customer values.
 */
object EventUtils {

    /**
     * Click on the campaign, with the id of the action taken (none when it has no id).
     */
    fun sendEventClick(context: Context, inApp: InApp) {
        val request = eventRequest(context, inApp)
        request.setEventType("click")
        // The action id may be null when the campaign's action has none. The click is sent anyway.
        request.setActionId(inApp.properties.action.id)
        InAppClient.postEventClickRequest(request)
    }

    /**
     * The campaign was drawn.
     */
    fun sendEventPrint(context: Context, inApp: InApp) {
        // A print carries no action id, only the campaign's id, version and last version id.
        val request = eventRequest(context, inApp)
        request.setEventType("print")
        InAppClient.postEventPrintRequest(request)
    }

    /**
     * The checked values of a form of the campaign.
     */
    fun sendEventForm(context: Context, inApp: InApp, values: JSONObject) {
        // Unlike click and print, the form request carries no last version id.
        val request = InAppFormRequest(context)
        request.setInAppId(inApp.inAppId)
        request.setVersion(inApp.inAppVersion)
        request.setFields(values)
        InAppClient.postEventForm(request)
    }

    /**
     * Values of a form that belong to the customer: they are written to the customer's fields.
     */
    fun sendEventFormToCustomer(context: Context, values: JSONObject) {
        // No callback is passed, so the result of the customer update is not reported here.
        CustomerOblazo.updateValueToCustomerFields(context, values, null)
    }

    /**
     * Fields shared by click and print requests. Each caller sets the event type after this.
     */
    private fun eventRequest(context: Context, inApp: InApp): EventInAppRequest {
        val request = EventInAppRequest(context)
        request.setInAppId(inApp.inAppId)
        request.setVersion(inApp.inAppVersion)
        request.setLastVersionId(inApp.lastVersionId)
        return request
    }
}
