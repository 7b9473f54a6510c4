package com.oblazo.android.inapp.api.responses

import android.content.Context

import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.Log

import org.json.JSONObject

/**
 * Answer of the in-app calls (campaign, topics, form event): 2xx to onSuccess, else onFail.
 */
class InAppResponse(context: Context, callback: BaseCallback?) : BaseResponse(context, callback) {

    override fun processData(responseCode: Int, responseMessage: String?, responseJson: JSONObject?) {
        super.processData(responseCode, responseMessage, responseJson)
        // Status and message are logged on every answer, before answer() passes it to onSuccess or
        // onFail.
        Log("[IND]InAppResponse", context).d("$statusCode $message").writeLog()
        answer()
    }
}
