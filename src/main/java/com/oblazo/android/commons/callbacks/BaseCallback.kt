package com.oblazo.android.commons.callbacks

import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.commons.utils.ErrorUtils

import org.json.JSONObject

/**
 * Base of the callbacks that receive a JSON answer.
 */
abstract class BaseCallback {

    abstract fun onSuccess(json: JSONObject?)

    abstract fun onFail(error: ErrorModel?)

    /**
     * An error given as id, message and description reaches onFail as an ErrorModel.
     */
    open fun onError(code: Int, message: String?, description: String?) {
        // A null description falls back to the message.
        onFail(ErrorUtils.showError(code, message).apply { descriptionMessage = description ?: message })
    }
}
