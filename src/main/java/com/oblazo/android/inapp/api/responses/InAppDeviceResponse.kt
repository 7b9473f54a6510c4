/*
 * Handles the answer to the in-app device registration. After the base class has read the
 * response, a 2xx answer whose data carries a deviceId accepted by
 * InAppValidations.isDeviceIdFormat is stored in preferences.
 */
package com.oblazo.android.inapp.api.responses

import android.content.Context

import com.oblazo.android.commons.api.responses.BaseResponse
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.inapp.Utils.InAppValidations

import org.json.JSONObject

/**
 * Answer of the in-app device registration: the device id the server gives is kept.
 */
class InAppDeviceResponse(context: Context, callback: BaseCallback?) : BaseResponse(context, callback) {

    override fun processData(responseCode: Int, responseMessage: String?, responseJson: JSONObject?) {
        super.processData(responseCode, responseMessage, responseJson)
        // A null data object gives a null id, which then goes to the format check like any other
        // value.
        val deviceId = data?.optString(JSON_DEVICE_ID)
        if (statusCode in 200..299 && InAppValidations.isDeviceIdFormat(deviceId)) {
            CorePreferenceUtils.setDeviceId(context, deviceId)
        }
        // Called on every path, whether or not an id was kept.
        answer()
    }

    private companion object {
        const val JSON_DEVICE_ID = "deviceId"
    }
}
