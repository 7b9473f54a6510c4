/*
 * Yes-or-no checks on the stored identifiers and app key, used before in-app requests are made.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context

import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.CoreValidations
import com.oblazo.android.commons.utils.Log

internal object InAppValidations {

    /**
     * Check if system have all the data set for register in a InApp
     */
    fun isInAppRegisterFormat(context: Context): Boolean {
        // True when either a device id or an external id is stored; only null counts as missing,
        // so an empty stored value passes.
        return if (CorePreferenceUtils.getDeviceId(context) != null
                || CorePreferenceUtils.getExternalId(context) != null) {
            true
        } else {
            false
        }
    }

    /**
     * Rejects null, blank text, the literal text "null" and anything shorter than 8 characters, so
     * "abcd1234" passes.
     */
    fun isDeviceIdFormat(deviceId: String?): Boolean {
        return when {
            deviceId.isNullOrBlank() -> false
            (deviceId == "null") -> false
            (deviceId.length < 8) -> false
            else -> true
        }
    }

    fun isValidFormatRequest(context: Context): Boolean {
        val log = Log("[IND]Validations")
        if (!CoreValidations.isAppKeyFormat(context)) {
            log.w("appKey is null or empty").writeLog()
            return false
        }
        return true
    }

}
