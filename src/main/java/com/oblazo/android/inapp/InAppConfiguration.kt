package com.oblazo.android.inapp

import android.content.Context

import com.oblazo.android.commons.CoreConfiguration
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils

/**
 * Configuration of the in-app module, made with its Builder. Only what was set is stored, so a
 * configuration built from the app key alone keeps the stored URL and options.
 */
class InAppConfiguration private constructor() : CoreConfiguration() {

    /**
     * Base URL of the in-app API (v2), e.g. "https://host/v2"; null keeps the stored one.
     */
    var urlInAppApi: String? = null
    /**
     * Null means "not set", so updateConfiguration leaves the stored preference as it is. Only an
     * explicit true or false overwrites it.
     */
    var closePopupWhenClicked: Boolean? = null
    /**
     * Null keeps the stored preference, like closePopupWhenClicked.
     */
    var intentActionDisabled: Boolean? = null

    /**
     * Each setter changes the same instance and returns the builder, so calls can be chained in
     * any order.
     */
    class Builder(appKey: String?) {

        /**
         * A null app key is allowed here. It only means the stored key is kept (see
         * updateConfiguration).
         */
        private val configuration = InAppConfiguration().also { it.appKey = appKey }

        /**
         * Sets the base URL of the in-app API (v2); the v1 calls use it with "v2" replaced by "v1".
         */
        fun setUrlInAppApi(url: String?): Builder = apply { configuration.urlInAppApi = url }

        /**
         * Starts location updates, kept for the campaign requests.
         */
        fun setLocationEnabled(enabled: Boolean): Builder = apply { configuration.locationEnabled = enabled }

        /**
         * Asks for the location permission when location is enabled and it was not granted.
         */
        fun setAutoRequestPermissionLocation(enabled: Boolean): Builder =
            apply { configuration.autoRequestPermissionLocation = enabled }

        /**
         * Closes a popup campaign when one of its buttons is clicked.
         */
        fun setClosePopupWhenClicked(close: Boolean): Builder = apply { configuration.closePopupWhenClicked = close }

        /**
         * Keeps app actions of campaigns from starting the app's activity (the click is still sent).
         */
        fun setIntentActionDisabled(disabled: Boolean): Builder = apply { configuration.intentActionDisabled = disabled }

        /**
         * Returns the builder's own instance, not a copy, so a setter called after build still
         * changes it.
         */
        fun build(): InAppConfiguration = configuration
    }

    /**
     * Stores the app key, the in-app API URL and the options that were set.
     */
    override fun updateConfiguration(context: Context) {
        // Each value is written only when it was set. A build with only the app key changes
        // nothing else.
        appKey?.let { CorePreferenceUtils.setAppKey(context, it) }
        urlInAppApi?.let { InAppPreferenceUtils.setInAppApiURL(context, it) }
        // Only true is written. False leaves the stored flag unchanged, so this call can turn
        // location on but never off.
        if (locationEnabled) CorePreferenceUtils.setLocationEnabled(context, true)
        closePopupWhenClicked?.let { InAppPreferenceUtils.setClosePopupWhenClicked(context, it) }
        intentActionDisabled?.let { InAppPreferenceUtils.setIntentActionDisabled(context, it) }
    }
}
