package com.oblazo.android.commons.utils

import android.content.Context

/**
 * Checks of the stored values that the requests need.
 */
object CoreValidations {

    /**
     * The app key is stored and not blank.
     */
    @JvmStatic
    fun isAppKeyFormat(context: Context): Boolean {
        val appKey = CorePreferenceUtils.getAppKey(context)
        // The text "null" also counts as missing, as it does for the external id.
        return !appKey.isNullOrBlank() && appKey != "null"
    }

    /**
     * A user is logged in: the stored external id is set, not blank and not the "null" that
     * logOut stores.
     */
    @JvmStatic
    fun isExternalIdFormat(context: Context): Boolean {
        val externalId = CorePreferenceUtils.getExternalId(context)
        return !externalId.isNullOrBlank() && externalId != "null"
    }
}
