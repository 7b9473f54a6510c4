package com.oblazo.android.inbox.models

import org.json.JSONObject

/**
 * Counters of the inbox: notifications not deleted, those not read yet, and how many have each status.
 */
class InboxCounters(json: JSONObject) {
    val total: Int = json.optInt("total")
    val unread: Int = json.optInt("unread")
    /**
     * Every status has an entry, read from the key of its API value; a status absent from the
     * answer is 0.
     */
    val byStatus: Map<InboxStatus, Int> = InboxStatus.values().associateWith { json.optInt(it.value) }
}
