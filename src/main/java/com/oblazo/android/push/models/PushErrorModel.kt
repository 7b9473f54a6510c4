package com.oblazo.android.push.models

/**
 * A push error: its code, the text of that code and a description of what happened.
 */
class PushErrorModel(
    var errorCode: PushErrorCode,
    var errorMessage: String?,
    var descriptionMessage: String?
) {
    /**
     * Reads as "<errorId> <message>: <description>"; a null part prints as "null".
     */
    override fun toString(): String = "${errorCode.errorId} $errorMessage: $descriptionMessage"
}
