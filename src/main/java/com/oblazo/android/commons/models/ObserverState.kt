package com.oblazo.android.commons.models

/**
 * ObserverState class to know state app
 *
 * constructor
 * @param: (type: String)
 * This enum is used to know the observer state
 * - NONE
 * - CREATE
 * - FOREGROUND
 * - BACKGROUND
 * - DESTROY
 */
enum class ObserverState(val type: String) {
    /**
     * Only FOREGROUND passes ObserverUtils.isNotOnForeground. Every other value counts as not in
     * the foreground.
     */
    NONE("none"),
    CREATE("create"),
    FOREGROUND("foreground"),
    BACKGROUND("background"),
    DESTROY("destroy")
}
