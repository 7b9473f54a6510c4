package com.oblazo.android.push.callbacks

import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.push.models.Device
import com.oblazo.android.push.models.Permission
import com.oblazo.android.push.models.PushErrorModel

/**
 * Receives the result of init.
 */
abstract class InitCallBack {

    /**
     * A known device was updated (or, with alwaysLaunchOnInit, a new one registered).
     * @param permissions state of the permissions the SDK uses
     */
    abstract fun onOblazoInitialized(permissions: Array<Permission>, device: Device)

    /**
     * A new device was registered.
     */
    abstract fun onNewUserRegistered(device: Device)

    /**
     * The error may be null, and implementers must handle that.
     */
    abstract fun onErrorInitialized(error: ErrorModel?)

    /**
     * An error given as id, message and description reaches onErrorInitialized as an ErrorModel.
     */
    open fun onErrorInitialized(code: Int, message: String?, description: String?) {
        // With no description given, the message is used as the description.
        onErrorInitialized(ErrorUtils.showError(code, message).apply { descriptionMessage = description ?: message })
    }

    /**
     * A push error (service disabled, background call, token) reaches onErrorInitialized.
     */
    open fun showError(error: PushErrorModel) {
        // The id comes from the push error code, the message from the model's toString.
        onErrorInitialized(ErrorUtils.showError(error.errorCode.errorId, error.toString()))
    }
}
