package com.oblazo.android.inbox

import android.content.Context

import com.oblazo.android.inbox.api.InboxClient
import com.oblazo.android.inbox.api.InboxRequest
import com.oblazo.android.inbox.callbacks.InboxCallback
import com.oblazo.android.inbox.callbacks.InboxCountersCallback
import com.oblazo.android.inbox.models.InboxStatus

/**
 * The notification inbox, read from the inbox API URL of the configuration.
 *
 * The inbox auth mode of the remote configuration ("inboxAuthMode") names the inbox owner: under
 * [AUTH_MODE_USER] it is the logged-in user (the stored external code), who sees the same inbox on
 * every device and needs to be logged in; under any other mode, or none, it is the device (the
 * stored device id).
 */
object Inbox {

    /**
     * Auth mode under which the inbox belongs to the user (external code) instead of the device.
     */
    const val AUTH_MODE_USER = "externalCode"

    /**
     * Get the first page of the inbox, unfiltered, with the server's page size.
     * @param context Context for application
     * @param callback [InboxCallback] response to the call
     */
    fun getInbox(context: Context, callback: InboxCallback?) {
        // With all five filters null, InboxRequest.query drops them, so only the owner is sent and
        // the server's own page and page size apply.
        getInbox(context, null, null, null, null, null, callback)
    }

    /**
     * Get a page of the inbox; a null filter is not sent.
     * @param context Context for application
     * @param page number of the page, from 1
     * @param pageSize notifications in a page
     * @param dateFrom first send date (yyyy-MM-dd or yyyy-MM-dd'T'HH:mm:ss)
     * @param dateTo last send date, same formats (a day alone counts whole)
     * @param statusList statuses to keep
     * @param callback [InboxCallback] response to the call
     */
    fun getInbox(context: Context, page: Int?, pageSize: Int?, dateFrom: String?, dateTo: String?,
                 statusList: Array<InboxStatus>?, callback: InboxCallback?) {
        // The owner and its query key are fixed here from the auth mode stored now. A later login
        // or change of mode needs a new request.
        val request = InboxRequest(context)
        request.page = page
        request.pageSize = pageSize
        request.dateFrom = dateFrom
        request.dateTo = dateTo
        request.statusList = statusList
        InboxClient.getInbox(request, callback)
    }

    /**
     * Get the inbox counters: total, unread and by status.
     * @param context Context for application
     * @param callback [InboxCountersCallback] response to the call
     */
    fun getMessagesCount(context: Context, callback: InboxCountersCallback?) {
        // Counters take no filters: getCountersRequest sends only the owner pair.
        InboxClient.getCounters(InboxRequest(context), callback)
    }
}
