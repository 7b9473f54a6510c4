package com.oblazo.android.customer

import android.content.Context

import com.oblazo.android.commons.models.Channel
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.customer.api.CustomerClient
import com.oblazo.android.customer.api.requests.CustomerRequest
import com.oblazo.android.customer.callbacks.CustomerCallback
import com.oblazo.android.customer.callbacks.CustomerFieldCallback

import java.util.ArrayList

import org.json.JSONObject

object CustomerOblazo {

    /**
     * Give an array of names of customer dynamic fields
     *
     * @param context to get the parameters needed (appKey, pushId, etc)
     * @param fieldNames array with names of the customer fields to delete
     * @param callback CustomerCallback with the success or error information
     */
    fun deleteValuesFromCustomerFields(context: Context, fieldNames: ArrayList<String>, callback: CustomerCallback?) {
        // Each call builds a fresh request, so the external id and device id are read from
        // preferences at call time.
        val request = CustomerRequest(context)
        request.fieldNames = fieldNames
        CustomerClient.deleteCustomerField(request,callback)
    }

    /**
     * Get the customer info with the channels, deviceId and fields
     *
     * @param context to get the parameters needed (appKey, pushId, etc)
     * @param callback CustomerCallback with the success or error information
     */
    fun getCustomer(context: Context, callback: CustomerCallback?){
        CustomerClient.getCustomer(CustomerRequest(context), callback)
    }

    /**
     * Give an array of names of customer dynamic fields to get their info.
     * If the parameter is null, no field names are sent.
     *
     * @param context to get the parameters needed (appKey, pushId, etc)
     * @param fieldNames array with names of the customer fields to get info
     * @param callback CustomerFieldCallback with the success or error information
     */
    fun getCustomerInformation(context: Context, fieldNames: ArrayList<String>?, callback: CustomerFieldCallback?){
        val request = CustomerRequest(context)
        // With a null list the request keeps no field names, and the query then carries only the
        // customer id.
        if(fieldNames != null){
            request.fieldNames = fieldNames
        }
        CustomerClient.getCustomerField(request, callback)
    }

    /**
     *  CustomerCallback method to link a customer account with an identifier
     *
     * @param context to get the parameters needed (appKey, pushId, etc)
     * @param channel to create de link
     * @param callback  CustomerCallback with the success or error information
     */
    fun link(context: Context, channel: Channel, callback: CustomerCallback?) {
        // A NONE channel is reported through the error utility, and no request is sent, so the
        // callback is never invoked in this case.
        if (channel == Channel.NONE) {
            ErrorUtils.showError(ErrorCode.DISABLED_CHANNEL,"Disabled channel")
            return
        }
        val request = CustomerRequest(context)
        request.channel = channel
        CustomerClient.postCustomerLink(request, callback)
    }

    /**
     * Send a event with a custom data neeeded to customize the request
     *
     * @param context to get the parameters needed (appKey, pushId, etc)
     * @param eventCode to get the event to customize the request
     * @param customData for personalize the request
     * @param callback CustomerCallback with the success or error information
     */
    fun sendCustomEvent(context: Context, eventCode: String, customData: JSONObject, callback: CustomerCallback?){
        val request = CustomerRequest(context)
        // The event code is sent as the eventType of the body, and the external id becomes
        // externalCode.
        request.eventType = eventCode
        request.customData = customData
        CustomerClient.postCustomJourneyEvent(request,callback)
    }

    /**
     * CustomerCallback method to unlink a customer account with an identifier
     *
     * @param context to get the parameters needed (appKey, pushId, etc)
     * @param channel to destroy the link
     * @param callback CustomerCallback with the success or error information
     */
    fun unlink(context: Context, channel: Channel, callback: CustomerCallback?) {
        // Unlike link, there is no check for Channel.NONE here, and the request is sent whatever
        // the channel.
        val request = CustomerRequest(context)
        request.channel = channel
        CustomerClient.deleteCustomerLink(request,callback)
    }

    /**
     * Send a Json with the values to update in the customer's fields
     * @param context to get the parameters needed (appKey, pushId, etc)
     * @param fields The JSON containing the update of fields
     * @param callback CustomerCallback with the success or error information
     */
    fun updateValueToCustomerFields(context: Context, fields: JSONObject, callback: CustomerCallback?){
        val request = CustomerRequest(context)
        // These fields replace the whole link body when the request is built, so channel and link
        // keys are not sent with them.
        request.fields = fields
        CustomerClient.putCustomerField(request, callback)
    }

}
