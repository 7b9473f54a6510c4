/*
 * Turns the HTTP result of an audience request into a callback outcome. After the base class
 * processes the answer, a 2xx or 304 status reports success with the parsed data, and any other
 * status reports failure through an error built from the status code and message.
 */
package com.oblazo.android.inapp.api.responses

import android.content.Context
import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.commons.utils.Log
import java.net.HttpURLConnection
import org.json.JSONObject

class InAppAudienceResponse(context: Context, callback: BaseCallback?) :
    BaseResponse(context, callback) {

    override fun processData(responseCode: Int, responseMessage: String?, responseJson: JSONObject?) {
        super.processData(responseCode, responseMessage, responseJson)
        when (statusCode) {
            in 200..299 -> {
                callback?.onSuccess(data)
            }
            // A 304 still counts as success, so the callback runs and can apply the audience data
            // it receives.
            HttpURLConnection.HTTP_NOT_MODIFIED -> {
                Log("[IND]InAppAudienceResponse", context).i("no audiences changes").writeLog()
                callback?.onSuccess(data)
            }
            else -> {
                callback?.onFail(ErrorUtils.showError(statusCode, message))
            }
        }
    }
}
