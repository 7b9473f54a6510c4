package com.oblazo.android.push.callbacks

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.push.models.PushErrorModel
import com.oblazo.android.push.models.Topic

import org.json.JSONObject

/**
 * Receives the topics of the device.
 */
abstract class TopicsCallback : BaseCallback() {

    abstract fun onSuccess(topics: Array<Topic>)

    /**
     * The topic list answered by the server (an array, handed on under "data").
     */
    override fun onSuccess(json: JSONObject?) {
        // The json is handed on as it is, null included; topicArrayFromJson decides the result.
        onSuccess(Topic.topicArrayFromJson(json))
    }

    /**
     * A push error raised before the request reaches onFail as an ErrorModel.
     */
    open fun showError(error: PushErrorModel) {
        // Same mapping as DeviceCallback: id from the push error code, text from toString.
        onFail(ErrorUtils.showError(error.errorCode.errorId, error.toString()))
    }
}
