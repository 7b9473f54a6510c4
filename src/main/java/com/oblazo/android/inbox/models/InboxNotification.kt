package com.oblazo.android.inbox.models

import org.json.JSONObject

/**
 * A notification of the inbox.
 */
class InboxNotification(json: JSONObject) {
    /**
     * optString gives "" for a missing key, so an empty string from the API also reads as null.
     */
    val id: String? = json.optString("id").ifEmpty { null }
    val title: String? = json.optString("title").ifEmpty { null }
    val body: String? = json.optString("body").ifEmpty { null }
    /** Date it was sent, as the API gives it (yyyy-MM-dd'T'HH:mm:ss). */
    val date: String? = json.optString("date").ifEmpty { null }
    /**
     * An unknown or missing status gives null instead of throwing.
     */
    val status: InboxStatus? = InboxStatus.fromValue(json.optString("status"))
    /** Custom data of the notification, when it has any. */
    val data: JSONObject? = json.optJSONObject("data")
}
