package com.oblazo.android.commons.models

/**
 * Channel class
 *
 * constructor
 * @param: (type: String)
 * This enum is used to know the channel
 * - PUSH
 * - INAPP
 * - CHAT
 * - NONE
 */
enum class Channel(val type: String) {
    /**
     * type holds the lowercase string form of each channel. NONE stands for no channel.
     */
    PUSH("push"),
    INAPP("inapp"),
    CHAT("chat"),
    NONE("none")
}
