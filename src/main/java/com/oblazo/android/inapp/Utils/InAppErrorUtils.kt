package com.oblazo.android.inapp.Utils

import com.oblazo.android.commons.utils.Log
import com.oblazo.android.inapp.models.InAppErrorCode
import com.oblazo.android.inapp.models.InAppErrorMessage
import com.oblazo.android.inapp.models.InAppErrorModel

/**
 * Builds the InAppErrorModel of a code and logs it.
 */
object InAppErrorUtils {

    private const val TAG = "[IND]InAppErrorUtils"

    /**
     * @param errorCode code of the error
     * @param description what happened; null leaves the description empty
     */
    fun showError(errorCode: InAppErrorCode, description: String?): InAppErrorModel {
        // Every InAppErrorCode needs an InAppErrorMessage constant with the same name. Otherwise
        // valueOf throws IllegalArgumentException.
        val error = InAppErrorModel(errorCode, InAppErrorMessage.valueOf(errorCode.name), description)
        // Every error built here is also logged, including form checks that merely return it.
        Log(TAG).e(error.toString()).writeLog()
        return error
    }
}
