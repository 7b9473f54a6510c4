package com.oblazo.android.push.callbacks

import com.oblazo.android.push.models.PushErrorModel

/**
 * Receives the push token of the device.
 */
abstract class PushTokenCallback {

    /**
     * @param token the token; null when the messaging service gave none
     */
    abstract fun onSuccess(token: String?)

    /**
     * Errors arrive as the push error model, not as an ErrorModel like the other callbacks.
     */
    abstract fun onError(pushErrorModel: PushErrorModel)
}
