package com.oblazo.android.customer.utils

import android.content.Context

import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.CoreValidations
import com.oblazo.android.commons.utils.Log

object CustomerValidations {

    /**
     * The device id is prefered without format and is generated for the SDK if needed
     * @param deviceId device id of the plugin
     */
    fun isDeviceIdFormat(deviceId: String?): Boolean {
        // The literal text "null" is rejected too, as are ids shorter than 8 characters.
        return deviceId != null && !deviceId.isBlank() && deviceId != "null"
            && deviceId.length >= 8
    }

    /**
     * Check if the request can be made
     * @param context with the context of the application
     * @return true if the request can be done or false it should be blocked
     */
    fun isValidFormatRequest(context: Context): Boolean {
        var valid = true
        val log = Log("[IND]Validations")
        if (!CoreValidations.isAppKeyFormat(context)) {
            log.w("appKey is null or empty").writeLog()
            valid = false
        }
        // With push disabled, only the app key decides validity; the device id is not required.
        if (CorePreferenceUtils.isPushDisabled(context)) {
            return valid
        }
        val deviceId = CorePreferenceUtils.getDeviceId(context)
        val deviceIdInvalid = !isDeviceIdFormat(deviceId)

        if (deviceIdInvalid) {
            valid = false
        }
        return valid
    }
}
