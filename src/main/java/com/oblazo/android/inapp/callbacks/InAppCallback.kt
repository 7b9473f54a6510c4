package com.oblazo.android.inapp.callbacks

import android.content.Context

import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.inapp.models.InApp

import org.json.JSONObject

/**
 * Receives a campaign as an InApp.
 */
abstract class InAppCallback(val context: Context) : BaseCallback() {

    abstract fun onSuccess(inApp: InApp)

    /**
     * An answer without a campaign code is an error, not a campaign.
     */
    override fun onSuccess(json: JSONObject?) {
        // A null JSON gives no InApp. A schema without a code reads as "", and either case reaches
        // onFail as API_NOT_FOUND.
        val inApp = json?.let { InApp(it) }
        if (inApp != null && inApp.schema.code.isNotEmpty()) {
            onSuccess(inApp)
        } else {
            onFail(ErrorUtils.showError(ErrorCode.API_NOT_FOUND, "no campaign in the answer"))
        }
    }
}
