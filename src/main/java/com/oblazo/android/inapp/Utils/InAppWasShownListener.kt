/*
 * Adapts the answers of a local campaign look-up to an InAppWasShownCallback: a found campaign
 * goes to onSuccess, and each refusal goes to onError with the campaign and its error. A null
 * callback makes every answer a no-op.
 */
package com.oblazo.android.inapp.Utils

import com.oblazo.android.inapp.callbacks.GetInAppCallback
import com.oblazo.android.inapp.callbacks.InAppWasShownCallback
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppErrorModel

/**
 * Turns the result of a local look-up into the InAppWasShownCallback's two answers.
 */
class InAppWasShownListener(private val callback: InAppWasShownCallback?) : GetInAppCallback() {

    override fun didFound(inApp: InApp) {
        callback?.onSuccess(inApp)
    }

    override fun notFound() {
        // No campaign exists, so onError gets null and a new INAPP_CAMPAIGN_NOT_EXIST error, which
        // showError also logs, with no description.
        callback?.onError(null, InAppErrorUtils.showError(InAppErrorCode.INAPP_CAMPAIGN_NOT_EXIST, null))
    }

    /**
     * This and the next three refusals pass on the error they receive unchanged.
     */
    override fun didExpired(inApp: InApp, error: InAppErrorModel) {
        callback?.onError(inApp, error)
    }

    override fun didShowManyTimes(inApp: InApp, error: InAppErrorModel) {
        callback?.onError(inApp, error)
    }

    override fun didClickOut(inApp: InApp, error: InAppErrorModel) {
        callback?.onError(inApp, error)
    }

    override fun didDismissForever(inApp: InApp, error: InAppErrorModel) {
        callback?.onError(inApp, error)
    }
}
