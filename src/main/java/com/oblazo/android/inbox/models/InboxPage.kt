package com.oblazo.android.inbox.models

import org.json.JSONObject

/**
 * One page of the inbox: its number and size, how many notifications and pages the filters match
 * in all, and the notifications of the page.
 */
class InboxPage(json: JSONObject) {
    val page: Int = json.optInt("page")
    val pageSize: Int = json.optInt("pageSize")
    val count: Int = json.optInt("count")
    val pages: Int = json.optInt("pages")
    /**
     * Array entries that are not objects are skipped, so the list may be shorter than the array.
     */
    val notifications: List<InboxNotification> = json.optJSONArray("notifications")?.let { array ->
        (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(::InboxNotification) }
    } ?: emptyList()
}
