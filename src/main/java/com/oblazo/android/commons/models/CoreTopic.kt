package com.oblazo.android.commons.models

/**
 * Fields shared by push and in-app topics. visible and subscribed are also reachable as isVisible
 * and isSubscribed.
 */
open class CoreTopic {
    var code: String? = null
    var name: String? = null
    var visible: Boolean = false
    var subscribed: Boolean = false
    var parentCode: String? = null
    var channel: Channel? = null

    var isVisible: Boolean
        get() = visible
        /**
         * Kotlin names the setter of isVisible setVisible, the same as the setter of visible, so
         * the JVM name is changed to keep the two apart.
         */
        @JvmName("setIsVisible") set(value) {
            visible = value
        }

    var isSubscribed: Boolean
        get() = subscribed
        @JvmName("setIsSubscribed") set(value) {
            subscribed = value
        }
}
