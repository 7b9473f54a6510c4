package com.oblazo.android.inapp.models

import org.json.JSONObject

/**
 * The options of a form of a campaign's page, e.g.
 * {"fields": [{"name": "email", "type": "email", "required": true}, {"name": "age", "type": "number"}]}.
 * A field is required unless it says "required": false; its type is one of Type (text when missing).
 */
class InAppForm(json: JSONObject?) {

    enum class Type { TEXT, EMAIL, NUMBER, PHONE, DATE, BOOLEAN }

    class Field(val name: String, val type: Type, val required: Boolean)

    val fields: ArrayList<Field> = arrayListOf()

    init {
        json?.optJSONArray(JSON_FIELDS)?.let { array ->
            for (i in 0 until array.length()) {
                // Entries that are not objects are skipped.
                val field = array.optJSONObject(i) ?: continue
                // The type is matched ignoring case, so "Email" is EMAIL. A missing or unknown
                // type becomes TEXT.
                val type = Type.values().firstOrNull { it.name.equals(field.optString(JSON_TYPE), true) } ?: Type.TEXT
                // A field without a name gets "".
                fields.add(Field(field.optString(JSON_NAME), type, field.optBoolean(JSON_REQUIRED, true)))
            }
        }
    }

    companion object {
        const val JSON_FIELDS = "fields"
        const val JSON_NAME = "name"
        const val JSON_TYPE = "type"
        const val JSON_REQUIRED = "required"
    }
}
