package com.oblazo.android.push.utils

import android.content.Context

import com.oblazo.android.commons.utils.ObserverUtils
import com.oblazo.android.push.callbacks.DeviceCallback
import com.oblazo.android.push.callbacks.InitCallBack
import com.oblazo.android.push.models.PushErrorCode
import com.oblazo.android.push.models.PushErrorModel

/**
 * The push side of ObserverUtils: the same foreground gate, plus the callback that hears a call
 * refused while the app is in the background (with background requests disabled).
 */
object PushObserverUtils {

    /**
     * Starts watching the app's lifecycle when background requests are disabled.
     */
    fun initObserver(context: Context) = ObserverUtils.initObserver(context)

    /**
     * @return false when the call of fromMethod must not run because the app is in the background
     */
    fun isOnForeground(context: Context, fromTag: String, fromMethod: String): Boolean =
        !ObserverUtils.isNotOnForeground(context, fromTag, fromMethod)

    /**
     * As isOnForeground; a refused init also reaches callback.showError.
     */
    fun isOnForeground(context: Context, fromTag: String, fromMethod: String, callback: InitCallBack?): Boolean =
        isOnForeground(context, fromTag, fromMethod, PushErrorCode.PUSH_INITIALIZATION_ERROR) { callback?.showError(it) }

    /**
     * As isOnForeground; a refused device call also reaches callback.showError.
     */
    fun isOnForeground(context: Context, fromTag: String, fromMethod: String, callback: DeviceCallback?): Boolean =
        isOnForeground(context, fromTag, fromMethod, PushErrorCode.PUSH_DEVICE_ERROR) { callback?.showError(it) }

    /**
     * Shared by the callback overloads. The error is built and logged only on refusal and then
     * handed to refused. A null callback still gets the error logged.
     */
    private fun isOnForeground(context: Context, fromTag: String, fromMethod: String, code: PushErrorCode,
                               refused: (PushErrorModel) -> Unit): Boolean {
        // Three arguments resolve to the public gate above, not to this method.
        val onForeground = isOnForeground(context, fromTag, fromMethod)
        if (!onForeground) {
            // The description names the refused call, for example "init: app is not on
            // foreground".
            refused(PushErrorUtils.showError(code, "$fromMethod: app is not on foreground"))
        }
        // The answer is the gate's own, whether or not refused ran.
        return onForeground
    }
}
