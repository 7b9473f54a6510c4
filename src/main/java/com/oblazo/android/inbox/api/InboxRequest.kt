package com.oblazo.android.inbox.api

import android.content.Context

import com.oblazo.android.commons.api.requests.BaseRequest
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.CoreValidations
import com.oblazo.android.inbox.Inbox
import com.oblazo.android.inbox.models.InboxStatus

import java.net.URLEncoder

/**
 * Query of the inbox calls: the inbox owner, as the stored auth mode names it, and the filters.
 */
class InboxRequest(context: Context) : BaseRequest(context) {

    var page: Int? = null
    var pageSize: Int? = null
    var dateFrom: String? = null
    var dateTo: String? = null
    var statusList: Array<InboxStatus>? = null

    /** Query key of the owner: "externalCode" under [Inbox.AUTH_MODE_USER], else "deviceId". */
    val ownerKey: String
    /** Id of the owner; null when it is not stored (no user logged in, no device id). */
    val owner: String?

    init {
        // Case is ignored. An unset mode falls to the device branch.
        if (Inbox.AUTH_MODE_USER.equals(CorePreferenceUtils.getInboxAuthMode(context), true)) {
            ownerKey = "externalCode"
            // The external id counts only when its format is valid. Otherwise owner is null and
            // isValid stops the call.
            owner = if (CoreValidations.isExternalIdFormat(context)) CorePreferenceUtils.getExternalId(context) else null
        } else {
            ownerKey = "deviceId"
            // A blank id or the text "null" counts as no device id.
            owner = CorePreferenceUtils.getDeviceId(context)?.takeIf { it.isNotBlank() && it != "null" }
        }
    }

    fun getInboxRequest(): BaseRequest {
        // Each builder reassigns params, so the last one called wins. A null or empty status list
        // sends no "status". Example: [READ, DELETED] is sent as status=read%2Cdeleted.
        params = query(ownerKey to owner, "page" to page, "pageSize" to pageSize, "dateFrom" to dateFrom,
                "dateTo" to dateTo, "status" to statusList?.takeIf { it.isNotEmpty() }?.joinToString(",") { it.value })
        return this
    }

    fun getCountersRequest(): BaseRequest {
        params = query(ownerKey to owner)
        return this
    }

    /**
     * Query string of the pairs with a value, each value URL-encoded.
     */
    private fun query(vararg pairs: Pair<String, Any?>): String =
        pairs.filter { it.second != null }.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second.toString(), "UTF-8")}" }
}
