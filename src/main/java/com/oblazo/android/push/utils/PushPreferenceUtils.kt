package com.oblazo.android.push.utils

import android.content.Context

import com.oblazo.android.commons.models.LayoutBasic
import com.oblazo.android.commons.utils.CorePreferenceUtils

/**
 * Preference keys and typed getters and setters for the push module, on top of
 * CorePreferenceUtils. Java reaches them as PushPreferenceUtils.Companion.
 */
class PushPreferenceUtils : CorePreferenceUtils() {
    /**
     * Kept in a companion, so the keys and helpers need no instance and Java code calls them
     * through PushPreferenceUtils.Companion.
     */
    companion object {
        /**
         * Every key below starts with this prefix.
         */
        private const val PREFS_NAME = "com.oblazo.push.prefs"
        /**
         * Each key is the prefix plus a name, for example "com.oblazo.push.prefs.pushToken".
         * Renaming a key strands the value already stored under the old one.
         */
        private const val PREFS_PUSH_TOKEN = "$PREFS_NAME.pushToken"
        private const val PREFS_SENDER_ID = "$PREFS_NAME.senderId"
        private const val PREFS_DISABLED_PUSH_SERVICE = "$PREFS_NAME.disabledPushService"
        private const val PREFS_ALWAYS_LAUNCH_ON_INIT = "$PREFS_NAME.alwaysLaunchOnInit"
        private const val PREFS_EXTERNAL_APPS = "$PREFS_NAME.externalApps"
        private const val PREFS_DEVICE_ENABLED_ACTION = "$PREFS_NAME.deviceEnabledAction"
        private const val PREFS_PUSH_ENABLED = "$PREFS_NAME.pushEnabled"
        private const val PREFS_WIFI_FILTER_ENABLED = "$PREFS_NAME.wifiFilterEnabled"
        /**
         * The layout is stored by its enum name, so renaming a LayoutBasic constant strands a
         * stored value.
         */
        private const val PREFS_LAYOUT_BASIC = "$PREFS_NAME.layoutBasic"

        /**
         * The push token last registered; null until one is stored.
         */
        fun getPushToken(context: Context?): String? = getString(context, PREFS_PUSH_TOKEN)

        fun setPushToken(context: Context?, value: String?) = setString(context, PREFS_PUSH_TOKEN, value)

        fun setSenderId(context: Context?, value: String?) = setString(context, PREFS_SENDER_ID, value)

        fun getDisabledPushService(context: Context?) = getBoolean(context, PREFS_DISABLED_PUSH_SERVICE)

        fun setDisabledPushService(context: Context?, value: Boolean) = setBoolean(context, PREFS_DISABLED_PUSH_SERVICE, value)

        fun getAlwaysLaunchOnInit(context: Context?) = getBoolean(context, PREFS_ALWAYS_LAUNCH_ON_INIT)

        fun setAlwaysLaunchOnInit(context: Context?, value: Boolean) = setBoolean(context, PREFS_ALWAYS_LAUNCH_ON_INIT, value)

        /**
         * JSON array text of the external apps ({"id", "packageName"}) the device reports on.
         */
        fun getExternalApps(context: Context?): String? = getString(context, PREFS_EXTERNAL_APPS)

        /**
         * True once the user enabled or disabled the device through the SDK.
         */
        fun setDeviceEnabledAction(context: Context?, value: Boolean) = setBoolean(context, PREFS_DEVICE_ENABLED_ACTION, value)

        /**
         * 1 when notifications are allowed, 0 when not, -1 while unknown.
         */
        fun getPushEnabled(context: Context?) = getIntStatus(context, PREFS_PUSH_ENABLED)

        /**
         * Takes the same 1, 0 or -1 that getPushEnabled reads back; registerPushToken writes only
         * 1 or 0.
         */
        fun setPushEnabled(context: Context?, value: Int) = setInt(context, PREFS_PUSH_ENABLED, value)

        /**
         * Network events share the configuration v2 keys kept by CorePreferenceUtils.
         */
        fun getNetworkEventsEnabled(context: Context?) = CorePreferenceUtils.getNetworkEventsEnabled(context)

        /**
         * Writes the core keys, not a key under PREFS_NAME, so every module that reads network
         * events sees the change.
         */
        fun setNetworkEventsEnabled(context: Context?, value: Boolean) = CorePreferenceUtils.setNetworkEventsEnabled(context, value)

        /**
         * Also stored by CorePreferenceUtils, outside PREFS_NAME.
         */
        fun setNetworkUpdateMinutes(context: Context?, value: Int) = CorePreferenceUtils.setNetworkUpdateMinutes(context, value)

        fun getWifiFilterEnabled(context: Context?) = getBoolean(context, PREFS_WIFI_FILTER_ENABLED)

        fun setWifiFilterEnabled(context: Context?, value: Boolean) = setBoolean(context, PREFS_WIFI_FILTER_ENABLED, value)

        /**
         * Stores the layout by its name.
         */
        fun setLayoutBasic(context: Context?, value: LayoutBasic) = setString(context, PREFS_LAYOUT_BASIC, value.name)
    }
}
