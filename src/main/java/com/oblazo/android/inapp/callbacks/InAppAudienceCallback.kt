/*
 * Bridges the generic JSON success path to a typed audience callback. The answer is parsed into an
 * InAppAudience, and its last-update value and audience list are saved when present. Only then is
 * the subclass's onSuccess(audience) called, so the stored state is already current when it runs.
 * Errors given as InAppErrorModel go to the generic onFail path.
 */
package com.oblazo.android.inapp.callbacks

import android.content.Context
import com.oblazo.android.commons.callbacks.BaseCallback
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.inapp.Utils.InAppAudienceUtils
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils
import com.oblazo.android.inapp.models.InAppAudience
import com.oblazo.android.inapp.models.InAppErrorModel
import org.json.JSONObject

abstract class InAppAudienceCallback(val context: Context) : BaseCallback() {

    abstract fun onSuccess(audience: InAppAudience)

    /**
     * A null body (a 304 answer: nothing changed) reaches onSuccess(audience) as an empty audience,
     * which leaves the stored audiences as they are.
     */
    override fun onSuccess(json: JSONObject?) {
        (json ?: JSONObject()).also { jsonObject ->
            val audience = InAppAudience(jsonObject)
            // Each part is saved on its own, so a field missing from the answer leaves its stored
            // value untouched instead of clearing it.
            audience.lastUpdate?.let {  lastUpdate ->
                InAppPreferenceUtils.setAudienceLastUpdate(context, lastUpdate)
            }
            audience.audiences?.let {
                InAppAudienceUtils.saveAudiences(context, audience)
            }
            onSuccess(audience)
        }
    }

    open fun onError(error: InAppErrorModel) {
        onFail(
            ErrorUtils.showError(
                error.errorCode.errorId,
                error.errorMessage.errorMessage
            )
        )
    }

}
