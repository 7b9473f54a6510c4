/*
 * Lets a caller receive topics either as model objects or as text. The list overload converts the
 * topics to strings, joins them with commas and passes the result to the single-string onSuccess.
 */
package com.oblazo.android.inapp.callbacks

import android.text.TextUtils
import com.oblazo.android.inapp.Utils.InAppTopicsUtils
import com.oblazo.android.inapp.models.InAppErrorModel
import com.oblazo.android.inapp.models.InAppTopic
import org.json.JSONException

abstract class InAppTopicCallback {

    abstract fun onError(error: InAppErrorModel)

    abstract fun onSuccess(topicCodes: String)

    @Throws(JSONException::class)
    open fun onSuccess(topics: ArrayList<InAppTopic>) {
        this.onSuccess(TextUtils.join(",", InAppTopicsUtils.topicsArrayToStringArray(topics.toTypedArray())))
    }

}
