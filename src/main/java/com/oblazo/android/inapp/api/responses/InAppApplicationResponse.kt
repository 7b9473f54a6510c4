package com.oblazo.android.inapp.api.responses

import android.content.Context

import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.inapp.callbacks.InAppApplicationCallback
import com.oblazo.android.inapp.models.InAppApplication

import org.json.JSONObject

/**
 * Answer of the application call: a fresh configuration is kept as the cached configuration v2
 * (by CoreApplication), and the campaigns it names are cleared from the local store.
 */
class InAppApplicationResponse(context: Context, private val applicationCallback: InAppApplicationCallback?) :
    BaseResponse(context, applicationCallback) {

    override fun processData(responseCode: Int, responseMessage: String?, responseJson: JSONObject?) {
        // statusCode and data are read only after super.processData has handled the answer.
        super.processData(responseCode, responseMessage, responseJson)
        val json = data
        if (statusCode in 200..299 && json != null) {
            // false means the configuration is new from the server, so updateCache stores it and
            // clears the campaigns it names.
            val application = InAppApplication(context, json, false)
            val deleted = application.updateCache()
            Log("[IND]InAppApplicationResponse", context).d("inApp config received, $deleted inApps cleared").writeLog()
            applicationCallback?.onSuccess(application)
        } else {
            // A non-2xx status, or no data, goes to answer(); success skips answer() and calls
            // onSuccess with the model.
            answer()
        }
    }
}
