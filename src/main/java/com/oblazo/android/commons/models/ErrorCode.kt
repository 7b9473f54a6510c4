package com.oblazo.android.commons.models

/**
 * Error codes
 *
 * This enum holds the error codes with their numeric id.
 */
enum class ErrorCode (val errorId: Int?){

    /**
     * API_ entries reuse HTTP status numbers. The others (600, 604, 48xx, 4404) are library codes
     * outside the HTTP status range.
     */
    GENERAL_ERROR(600),
    APPKEY_BAD_REQUEST(604),
    API_SERVER_ERROR(500),
    API_PARAMETER_MISSING(400),
    API_APPKEY_NOT_VALID(401),
    API_FORBIDDEN_REQUEST(403),
    API_NOT_FOUND(404),
    API_TOPICS_ARE_INSERTED(409),

    BAD_REQUEST_SERVER_ERROR(4800),
    IN_APP_NOT_ENABLED(4801),
    DISABLED_CHANNEL(4404)
}
