package com.oblazo.android.push.callbacks

import android.content.Context

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.push.models.Device
import com.oblazo.android.push.models.PushErrorModel

import org.json.JSONObject

/**
 * Receives a device from the device API.
 */
abstract class DeviceCallback(val context: Context) : BaseCallback() {

    abstract fun onSuccess(device: Device)

    /**
     * The device answered by the server, over the ids stored on this device.
     */
    override fun onSuccess(json: JSONObject?) {
        // A null json gives the device as stored. Fields the answer lacks keep their stored
        // values.
        onSuccess(Device(context, json))
    }

    /**
     * A push error raised before any request reaches onFail as an ErrorModel whose description
     * keeps the push code and text.
     */
    open fun showError(error: PushErrorModel) {
        // The id comes from the push error code, the message from the model's toString.
        onFail(ErrorUtils.showError(error.errorCode.errorId, error.toString()))
    }
}
