package com.oblazo.android.commons.utils

import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.models.ErrorModel

/**
 * Builds the ErrorModel of a code and logs it.
 */
object ErrorUtils {

    private const val TAG = "[IND]ErrorUtils"

    /**
     * @param errorCode code of the error
     * @param description what happened; null leaves the description empty
     */
    fun showError(errorCode: ErrorCode, description: String?): ErrorModel {
        // Throws if ErrorMessage has no constant named like the code.
        val error = ErrorModel(errorCode, ErrorMessage.valueOf(errorCode.name), description)
        // Logs the error, then the description, or "" for a null description.
        Log(TAG).e(error).d(" ${description ?: ""}").writeLog()
        return error
    }

    /**
     * An id without its own ErrorCode, such as a status the server answered, is a GENERAL_ERROR
     * that keeps the text as its description.
     */
    fun showError(errorId: Int?, description: String?): ErrorModel {
        // The first code with that id is used. An id that no code has, such as an HTTP status,
        // gives GENERAL_ERROR.
        val errorCode = ErrorCode.values().firstOrNull { it.errorId == errorId } ?: ErrorCode.GENERAL_ERROR
        return showError(errorCode, description)
    }
}
