package com.oblazo.android.inapp.models

/**
 * An in-app error: its code, the text of that code and a description of what happened.
 */
class InAppErrorModel(
    var errorCode: InAppErrorCode,
    var errorMessage: InAppErrorMessage,
    var descriptionMessage: String?
) {
    /**
     * For example, "<errorId> <message>: <description>". A null description prints as "null".
     */
    override fun toString(): String = "${errorCode.errorId} ${errorMessage.errorMessage}: $descriptionMessage"
}
