package com.oblazo.android.customer.api.requests

import android.content.Context

import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.commons.models.Channel
import com.oblazo.android.commons.utils.CorePreferenceUtils

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CustomerRequest(context: Context) : BaseRequest(context) {
    //region -- PROPERTIES --

    var channel: Channel? = null
    var customerId: String? = null
    var deviceId: String? = null
    var link: String? = null
    var fields: JSONObject? = null
    var fieldNames: ArrayList<String>? = null
    var eventType: String? = null
    var customData: JSONObject? = null

    //endregion

    init {
        customerId = CorePreferenceUtils.getExternalId(context)
        deviceId = CorePreferenceUtils.getDeviceId(context)
        // An empty event type keeps the key present in the custom event body even when no code is
        // set.
        eventType = ""
        this.context = context
    }

    //region -- PUBLIC METHODS --

    fun postAndDeleteCustomerLinkRequest(): BaseRequest {
        body = createBodyJson()
        return this
    }

    fun putCustomerFieldRequest(): BaseRequest {
        params = createQueryStringCustomerId()
        body = createBodyJson()
        return this
    }

    fun getCustomerFieldRequest(): BaseRequest {
        params = createQueryString()
        return this
    }

    fun deleteCustomerFieldRequest(): BaseRequest {
        params = createQueryStringCustomerId()
        body = createDeleteBodyJson()
        return this
    }

    fun getCustomerRequest(): BaseRequest {
        params = createQueryStringCustomerId()
        return this
    }

    fun sendCustomEvent(): BaseRequest {
        body = createCustomEventBodyJson()
        return this
    }

    //endregion

    //region -- PRIVATE METHODS --

    /**
     * Set up and create the body that will be used in the request
     *
     * @return JSONObject json containing the body of the request
     */
    private fun createBodyJson(): JSONObject {
        var json = JSONObject()
        try {
            // The customer id, channel and device id are added only for a real channel; a null or
            // NONE channel leaves just link.
            channel?.let { channel ->
                if (channel != Channel.NONE) {
                    json.put("customerId", customerId)
                    json.put("channel", channel.type)
                    deviceId?.let { deviceId -> json.put("deviceId", deviceId) }
                }
            }
            json.put("link", link)
            // When fields are set they replace the whole object built above, dropping customerId,
            // channel, deviceId and link.
            fields?.let { json = it }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return json
    }

    private fun createCustomEventBodyJson(): JSONObject {
        val json = JSONObject()
        try {
            json.put("externalCode",customerId)
            json.put("eventType",eventType)
            json.put("customData", customData)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return json
    }

    /**
     * Set up and create the body of the method delete to be used in the request
     *
     * @return JSONObject containing the body of the method
     */
    private fun createDeleteBodyJson(): JSONObject {
        val json = JSONObject()
        val fields = JSONArray()
        try {
            fieldNames?.let { names: ArrayList<String> ->
                for (i in 0 until names.size) {
                    fields.put(names[i])
                }
            }
            json.put("fields", fields)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return json
    }

    /**
     * Set up and create the query string of the request to be used in the query
     *
     * @return String object containing the query for GET method
     */
    private fun createQueryString(): String {
        var query = ""
        query += createQueryStringCustomerId()

        fieldNames?.let { names: ArrayList<String> ->
            var joinedNames = ""
            for (i in names.indices) {
                // The last name gets no trailing comma, for example [a,b] gives "a,b".
                joinedNames = if (names.size == i + 1) joinedNames + names[i] else "$joinedNames${names[i]},"
            }
            // This starts with "&" even when the customer id part is empty.
            query += "&fieldNames=$joinedNames"
        }

        // The fields object goes into the query as its JSON text, not URL-encoded here.
        fields?.let { query += "&" + "fields" + "=" +  it }

        return query
    }

    private fun createQueryStringCustomerId(): String {
        var query = ""
        // With no external id the query is empty rather than "customerId=".
        customerId?.let { query = "customerId=$it" }
        return query
    }

    //endregion

}
