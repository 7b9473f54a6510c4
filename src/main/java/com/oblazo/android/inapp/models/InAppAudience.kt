/*
 * Holds the audience codes and the last-update text of the in-app audience model. It reads them
 * from JSON and writes them back through toJson, and toString returns that JSON as text.
 */
package com.oblazo.android.inapp.models

import org.json.JSONArray
import org.json.JSONObject

class InAppAudience(json: JSONObject?) {

    private val TAG = "[IND]InAppAudience"

    var audiences:ArrayList<String>? = null
    var lastUpdate:String? = null

    init {
        json?.let { j->
            if (j.has(JSON_AUDIENCES)) {
                audiences = arrayListOf()
                // When audiences is not an array, the list is empty rather than null, so toJson
                // then writes an empty array.
                if (j.get(JSON_AUDIENCES) is JSONArray) {
                    val array = j.getJSONArray(JSON_AUDIENCES)
                    for (i in 0 until array.length()) {
                        // Each element is stored through toString, so a number becomes its text.
                        audiences?.add(array.get(i).toString())
                    }
                }
            }
            if (j.has(JSON_LAST_UPDATE)) {
                lastUpdate = j.getString(JSON_LAST_UPDATE)
            }
        }
    }

    /**
     * Malformed text throws JSONException here, because nothing catches it.
     */
    constructor(json: String): this(JSONObject(json))

    /**
     * Fields that are null are left out of the result.
     */
    fun toJson():JSONObject {
        val j = JSONObject()
        audiences?.let { list ->
            val array = JSONArray()
            for (audience in list) {
                array.put(audience)
            }
            j.put(JSON_AUDIENCES, array)
        }
        lastUpdate?.let {
            j.put(JSON_LAST_UPDATE, it)
        }
        return j
    }

    override fun toString(): String {
        return toJson().toString()
    }

    companion object {
        const val JSON_AUDIENCES = "audiences"
        const val JSON_LAST_UPDATE = "lastUpdate"
    }
}
