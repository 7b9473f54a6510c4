package com.oblazo.android.inbox.callbacks

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.inbox.models.InboxPage

import org.json.JSONObject

/**
 * Answer of the inbox read: the page of notifications, or an error.
 */
abstract class InboxCallback : BaseCallback() {

    abstract fun onSuccess(inbox: InboxPage)

    /**
     * An answer without a body is no page and reaches onFail.
     */
    override fun onSuccess(json: JSONObject?) {
        // A body without page fields still succeeds: InboxPage reads missing numbers as 0 and a
        // missing list as empty.
        if (json != null) onSuccess(InboxPage(json)) else onFail(ErrorUtils.showError(ErrorCode.GENERAL_ERROR, "empty inbox answer"))
    }
}
