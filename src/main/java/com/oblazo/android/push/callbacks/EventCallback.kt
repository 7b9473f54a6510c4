package com.oblazo.android.push.callbacks

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.push.models.PushErrorModel

/**
 * Receives the answer of an event sent to the device API.
 */
abstract class EventCallback : BaseCallback() {

    /**
     * A push error raised before the event is sent reaches onFail as an ErrorModel.
     */
    open fun showError(error: PushErrorModel) {
        // Same mapping as DeviceCallback: id from the push error code, text from toString.
        onFail(ErrorUtils.showError(error.errorCode.errorId, error.toString()))
    }
}
