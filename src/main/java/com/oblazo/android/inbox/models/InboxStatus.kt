package com.oblazo.android.inbox.models

/**
 * Status of an inbox notification, with the value the inbox API uses for it.
 */
enum class InboxStatus(val value: String) {
    /**
     * The value is what status filters and counter keys use; changing it breaks both.
     */
    SENT("sent"),
    RECEIVED("received"),
    READ("read"),
    DELETED("deleted");

    /**
     * A null value matches no status, so fromValue(null) is null.
     */
    companion object {
        /**
         * The status of a value (case ignored), or null when none has it.
         */
        fun fromValue(value: String?): InboxStatus? = values().firstOrNull { it.value.equals(value, true) }
    }
}
