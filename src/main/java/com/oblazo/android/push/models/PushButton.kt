package com.oblazo.android.push.models

import org.json.JSONObject

/**
 * Button of a push, read from a JSON object or its string form, for example
 * {"id": 1, "text": "Open", "icon": "...", "action": {"type": "url", "url": "https://example.org"}};
 * toString gives that JSON text back.
 */
class PushButton(button: Any?) {

    /**
     * A string that does not start with "{" after trimming, and any other type, gives an empty
     * object, so every field below takes its default.
     */
    val json: JSONObject = when (button) {
        is JSONObject -> button
        is String -> if (button.trim().startsWith("{")) JSONObject(button) else JSONObject()
        else -> JSONObject()
    }
    /**
     * -1 when "id" is missing or not a number.
     */
    val id: Int = json.optInt("id", -1)
    val text: String? = json.optString("text", null)
    val icon: String? = json.optString("icon", null)

    /**
     * The action the button starts; NOACTION when the button has none.
     */
    val action: PushAction = PushAction(json.opt("action"))

    override fun toString(): String = json.toString()
}
