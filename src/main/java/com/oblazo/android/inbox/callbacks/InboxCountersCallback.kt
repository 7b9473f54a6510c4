package com.oblazo.android.inbox.callbacks

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.inbox.models.InboxCounters

import org.json.JSONObject

/**
 * Answer of the inbox counters read, or an error.
 */
abstract class InboxCountersCallback : BaseCallback() {

    abstract fun onSuccess(counters: InboxCounters)

    /**
     * An answer without a body has no counters and reaches onFail.
     */
    override fun onSuccess(json: JSONObject?) {
        // A body without the counter keys still succeeds with zeros. Only a null body fails.
        if (json != null) onSuccess(InboxCounters(json)) else onFail(ErrorUtils.showError(ErrorCode.GENERAL_ERROR, "empty inbox counters answer"))
    }
}
