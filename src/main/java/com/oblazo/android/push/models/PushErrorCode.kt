/*
 * Lists push failure kinds, each paired with a numeric error id; token-related failures share the
 * 1700 range.
 */
package com.oblazo.android.push.models

/**
 * errorId is declared nullable, yet every constant listed here supplies a number.
 */
enum class PushErrorCode(val errorId: Int?) {
    PUSH_INITIALIZATION_ERROR(1000),
    PUSH_RECEPTION_ERROR(1200),
    PUSH_TOPICS_ERROR(1400),
    PUSH_DEVICE_ERROR(1500),
    PUSH_EVENT_ERROR(1600),
    PUSH_TOKEN_ERROR(1700),
    PUSH_FCM_REGISTRATION(1701),
    PUSH_FCM_GET_INSTANCE(1702),
    PUSH_BAD_REQUEST(1704),
    PUSH_DISABLED_CHANNEL(4404)
}
