package com.oblazo.android.customer.models

import com.oblazo.android.commons.models.Channel

import org.json.JSONObject

/**
 * A customer as the customer API answers it: its id (the external code), the device linked to it,
 * the channels it is linked on and its dynamic fields.
 */
class Customer(json: JSONObject) {
    /**
     * A missing or empty customerId becomes null, so callers never get an empty id.
     */
    val customerId: String? = json.optString("customerId").ifEmpty { null }
    /**
     * isNull is checked first because optString turns a JSON null into the text "null". An empty
     * id also becomes null.
     */
    val deviceId: String? = if (json.isNull("deviceId")) null else json.optString("deviceId").ifEmpty { null }
    /** Channels the customer is linked on; names without a [Channel] are skipped. */
    val channels: List<Channel> = json.optJSONArray("channels")?.let { array ->
        (0 until array.length()).mapNotNull { i -> Channel.values().firstOrNull { it.type == array.optString(i) } }
    } ?: emptyList()
    /**
     * A missing "fields" object gives an empty map.
     */
    val fields: Map<String, Any?> = fieldsFromJson(json.optJSONObject("fields"))

    companion object {
        /**
         * Field names to values, in the order of the JSON; a JSON null becomes null.
         */
        fun fieldsFromJson(json: JSONObject?): Map<String, Any?> {
            // LinkedHashMap keeps fields in the order keys() returns them.
            val fields = LinkedHashMap<String, Any?>()
            // A null object gives an empty map. JSONObject.NULL becomes a Kotlin null, so callers
            // test for null instead of comparing with the sentinel.
            json?.keys()?.forEach { key -> fields[key] = json.opt(key).takeIf { it != JSONObject.NULL } }
            return fields
        }
    }
}
