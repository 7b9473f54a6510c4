package com.oblazo.android.commons.models

/**
 * Log levels with the numbers that Log compares.
 */
enum class LogLevel(val level: Int) {
    /**
     * A higher number is more severe: DEBUG is 1, ERROR is 4.
     */
    DEBUG(1),
    INFO(2),
    WARNING(3),
    ERROR(4)
}
