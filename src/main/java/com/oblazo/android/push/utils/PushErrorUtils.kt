package com.oblazo.android.push.utils

import com.oblazo.android.commons.utils.Log
import com.oblazo.android.push.models.PushErrorCode
import com.oblazo.android.push.models.PushErrorModel

/**
 * Builds the PushErrorModel of a code and logs it.
 */
object PushErrorUtils {

    private const val TAG = "[IND]PushErrorUtils"

    /**
     * @param errorCode code of the error; its text is the code name in words
     * (PUSH_DISABLED_CHANNEL gives "push disabled channel")
     * @param description what happened
     */
    fun showError(errorCode: PushErrorCode, description: String?): PushErrorModel {
        // The message is built from the enum name: PUSH_DEVICE_ERROR gives "push device error".
        // Kotlin's lowercase() ignores the device locale, so the text is the same everywhere.
        val error = PushErrorModel(errorCode, errorCode.name.lowercase().replace('_', ' '), description)
        Log(TAG).e(error.toString()).writeLog()
        return error
    }

    /**
     * An id without its own PushErrorCode is a PUSH_INITIALIZATION_ERROR, the first push code.
     */
    fun showError(errorId: Int?, description: String?): PushErrorModel {
        // A null id, or one that no code carries, falls back to PUSH_INITIALIZATION_ERROR.
        val errorCode = PushErrorCode.values().firstOrNull { it.errorId == errorId }
            ?: PushErrorCode.PUSH_INITIALIZATION_ERROR
        return showError(errorCode, description)
    }
}
