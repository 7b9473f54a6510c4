package com.oblazo.android.commons.models

/**
 * Constant names match ErrorCode one to one, so a code can be paired with its text by name.
 */
enum class ErrorMessage(val errorMessage: String?) {
    /**
     * ErrorUtils looks the text up with valueOf(errorCode.name). An ErrorCode without a constant
     * of the same name here makes that lookup throw.
     */
    GENERAL_ERROR("General error"),
    APPKEY_BAD_REQUEST("AppKey is not valid or was not configured"),
    API_SERVER_ERROR("Server error"),
    API_PARAMETER_MISSING("A parameter is missing"),
    API_APPKEY_NOT_VALID("AppKey not valid"),
    API_FORBIDDEN_REQUEST("Forbidden request"),
    API_NOT_FOUND("Not found"),
    API_TOPICS_ARE_INSERTED("Topics are already inserted"),

    BAD_REQUEST_SERVER_ERROR("Bad request"),
    IN_APP_NOT_ENABLED("InApp is not enabled"),
    DISABLED_CHANNEL("Disabled channel")
}
