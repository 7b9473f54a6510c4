package com.oblazo.android.commons.api.responses

import android.content.Context

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.ErrorUtils

import org.json.JSONObject

/**
 * Receives the answer of a request on the main thread. processData keeps the status, message and
 * body; unless a subclass decides otherwise, a 2xx answer goes to onSuccess and any other to onFail.
 */
open class BaseResponse(val context: Context, val callback: BaseCallback?) {

    /**
     * Stays 0 until processData runs, and is also 0 when no HTTP answer came.
     */
    var statusCode: Int = 0
    var message: String? = null
    var data: JSONObject? = null

    /**
     * The base class only keeps the values; answer must be called for the callback to hear
     * anything.
     */
    open fun processData(responseCode: Int, responseMessage: String?, responseJson: JSONObject?) {
        statusCode = responseCode
        message = responseMessage
        data = responseJson
    }

    /**
     * Hands the kept answer to the callback: 2xx to onSuccess, anything else to onFail.
     */
    fun answer() {
        if (statusCode in 200..299) {
            callback?.onSuccess(data)
        } else {
            // A status with no matching ErrorCode becomes GENERAL_ERROR, with the message as its
            // description.
            callback?.onFail(ErrorUtils.showError(statusCode, message))
        }
    }

    companion object {
        /**
         * A response that hands the answer on to the callback as it arrives.
         */
        @JvmStatic
        fun answering(context: Context, callback: BaseCallback?): BaseResponse = object : BaseResponse(context, callback) {
            // The values are kept first, so answer reads this answer and not the previous one.
            override fun processData(responseCode: Int, responseMessage: String?, responseJson: JSONObject?) {
                super.processData(responseCode, responseMessage, responseJson)
                answer()
            }
        }
    }
}
