package com.oblazo.android.commons.models

/**
 * BackgroundRequestsState class
 *
 * constructor
 * @param: (type: String)
 * This enum is used to know the state of the background requests
 * - NO_ASSIGN
 * - ENABLED
 * - DISABLED
 */
enum class BackgroundRequestsState(val type: String) {
    /**
     * NO_ASSIGN means no remote value. ObserverUtils then falls back to the local background flag
     * alone.
     */
    NO_ASSIGN("none"),
    ENABLED("enabled"),
    DISABLED("disabled")
}
