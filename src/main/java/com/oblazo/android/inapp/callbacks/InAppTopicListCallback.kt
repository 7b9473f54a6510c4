/*
 * Adapts the generic JSON success path to a list of topics. The JSON answer, which may be null,
 * goes with the context to InAppTopic.topicArrayFromJson, and that possibly null list is passed to
 * the subclass. Errors reach onFail as a formatted error.
 */
package com.oblazo.android.inapp.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.inapp.models.InAppErrorModel
import com.oblazo.android.inapp.models.InAppTopic
import org.json.JSONObject

abstract class InAppTopicListCallback(val context: Context) : BaseCallback() {

    abstract fun onSuccess(topics: ArrayList<InAppTopic>?)

    override fun onSuccess(json: JSONObject?) {
        this.onSuccess(InAppTopic.topicArrayFromJson(context, json))
    }

    open fun onError(error: InAppErrorModel) {
        onFail(
            ErrorUtils.showError(
                error.errorCode.errorId,
                error.errorMessage.errorMessage
            )
        )
    }
}
