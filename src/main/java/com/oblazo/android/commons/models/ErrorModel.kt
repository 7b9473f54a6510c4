package com.oblazo.android.commons.models

/**
 * An error: its code, the text of that code and a description of what happened.
 */
class ErrorModel(
    var errorCode: ErrorCode,
    var errorMessage: ErrorMessage,
    var descriptionMessage: String?
) {
    /**
     * A null description prints as "null".
     */
    override fun toString(): String = "${errorCode.errorId} ${errorMessage.errorMessage}: $descriptionMessage"
}
