/*
 * Keeps in-app message settings and state in key-value preferences, using the typed getters and
 * setters inherited from CorePreferenceUtils, with one key per setting. Every key shares the
 * PREFS_NAME prefix. Three getters turn a stored empty string into null, so callers such as
 * InAppAudienceUtils can test for an absent value with a null check. The shown-InApps list, the
 * audience model and the audience cache expiry are written and read back by the filter and
 * audience utilities.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context

import com.oblazo.android.commons.utils.CorePreferenceUtils

object InAppPreferenceUtils : CorePreferenceUtils() {
    /**
     * Prefix joined to every key below; changing it means values already saved under the old keys
     * are no longer read.
     */
    private const val PREFS_NAME = "com.oblazo.inapp.prefs"
    private const val PREFS_INAPP_ENABLED = "$PREFS_NAME.inAppEnabled"
    private const val PREFS_INAPP_API_URL = "$PREFS_NAME.InAppApiURL"
    private const val PREFS_INAPP_SHOW_ONCE = "$PREFS_NAME.inAppShowOnce"
    private const val PREFS_INAPP_TIMES_CLICKED = "$PREFS_NAME.inAppTimesClicked"
    private const val PREFS_INAPP_WAS_SHOWN = "$PREFS_NAME.inAppWasShown"
    private const val PREFS_INAPP_DISMISS_FOREVER = "$PREFS_NAME.inAppDismissForever"
    private const val PREFS_INAPP_TOPIC_LIST = "$PREFS_NAME.inAppTopicList"
    private const val PREFS_CLOSE_POPUP_WHEN_CLICKED = "$PREFS_NAME.closePopupWhenClicked"
    private const val PREFS_CONFIG_INAPP_V2_SERVICE_SYNC_TIME = "$PREFS_NAME.configInappV2ServiceSyncTime"
    private const val PREFS_INTENT_ACTION_DISABLED = "$PREFS_NAME.intentActionDisabled"
    private const val PREFS_AUDIENCE_DATE_CACHE_TTL = "$PREFS_NAME.audienceDateCacheTtl"
    private const val PREFS_INAPP_AUDIENCES = "$PREFS_NAME.audiences"
    private const val PREFS_INAPP_AUDIENCES_CACHE = "$PREFS_NAME.audienceCache"
    private const val PREFS_INAPP_AUDIENCES_LAST_UPDATE = "$PREFS_NAME.audienceLastUpdate"

    /**
     * Cache lifetime in seconds. saveAudienceCache multiplies it by 1000 to get milliseconds, so
     * 3600 becomes 3,600,000.
     */
    fun getAudienceCache(context: Context?) = getInt(context, PREFS_INAPP_AUDIENCES_CACHE)

    /**
     * The key is read twice. A stored empty string is returned as null.
     */
    fun getAudienceLastUpdate(context: Context?) = if (getString(context, PREFS_INAPP_AUDIENCES_LAST_UPDATE) != "")
        getString(context, PREFS_INAPP_AUDIENCES_LAST_UPDATE) else null

    /**
     * Holds the text saveAudiences wrote from InAppAudience.toString(). An empty string maps to
     * null, and loadAudiences also treats "[]" as having no audiences.
     */
    fun getAudienceModel(context: Context?) = if (getString(context, PREFS_INAPP_AUDIENCES) != "")
        getString(context, PREFS_INAPP_AUDIENCES) else null

    fun getClosePopupWhenClicked(context: Context?) = getBoolean(context, PREFS_CLOSE_POPUP_WHEN_CLICKED)

    fun getConfigInAppV2ServiceSyncTime(context: Context?) = getInt(context, PREFS_CONFIG_INAPP_V2_SERVICE_SYNC_TIME)

    fun getInAppApiURL(context: Context?) = getString(context, PREFS_INAPP_API_URL)

    /**
     * Expiry date text written by saveAudienceCache and parsed with DateUtils.getDate in
     * isAudienceCacheFinish. An empty value comes back as null, which makes that method store a
     * new date and report the cache as expired.
     */
    fun getInAppAudienceDateCacheTtl(context: Context?) = if (getString(context, PREFS_AUDIENCE_DATE_CACHE_TTL) != "")
        getString(context, PREFS_AUDIENCE_DATE_CACHE_TTL) else null

    fun getInAppDismissForever(context: Context?) = getString(context,PREFS_INAPP_DISMISS_FOREVER)

    fun getInAppEnabled(context: Context?) = getBoolean(context, PREFS_INAPP_ENABLED)

    fun getInAppShowOnce(context: Context?) = getString(context, PREFS_INAPP_SHOW_ONCE)

    fun getInAppTimesClicked(context: Context?) = getString(context, PREFS_INAPP_TIMES_CLICKED)

    fun getInAppTopicList(context: Context?) = getString(context, PREFS_INAPP_TOPIC_LIST)

    /**
     * A JSON array whose elements are InApp JSON strings. inAppWasGot parses it and, when the
     * matching entry has expired, writes it back without that entry through setInAppWasShown.
     */
    fun getInAppWasShown(context: Context?) = getString(context, PREFS_INAPP_WAS_SHOWN)

    fun getIntentActionDisabled(context: Context?) = getBoolean(context, PREFS_INTENT_ACTION_DISABLED)

    fun setAudienceCache(context: Context?, value: Int) = setInt(context, PREFS_INAPP_AUDIENCES_CACHE, value)

    fun setAudienceLastUpdate(context: Context?, value: String) = setString(context, PREFS_INAPP_AUDIENCES_LAST_UPDATE, value)

    fun setAudienceModel(context: Context?, value: String) = setString(context, PREFS_INAPP_AUDIENCES, value)

    fun setClosePopupWhenClicked(context: Context?, value: Boolean) = setBoolean(context, PREFS_CLOSE_POPUP_WHEN_CLICKED, value)

    fun setConfigInAppV2ServiceSyncTime(context: Context?, value: Int) = setInt(context, PREFS_CONFIG_INAPP_V2_SERVICE_SYNC_TIME, value)

    fun setInAppApiURL(context: Context?, value: String?) = setString(context, PREFS_INAPP_API_URL,  value)

    fun setInAppAudienceDateCacheTtl(context: Context?, value: String) = setString(context, PREFS_AUDIENCE_DATE_CACHE_TTL, value)

    fun setInAppDismissForever(context: Context?, value: String?) = setString(context, PREFS_INAPP_DISMISS_FOREVER, value)

    fun setInAppEnabled(context: Context?, value: Boolean) = setBoolean(context,PREFS_INAPP_ENABLED, value)

    fun setInAppShowOnce(context: Context?, value: String?) = setString(context, PREFS_INAPP_SHOW_ONCE, value)

    fun setInAppTimesClicked(context: Context?, value: String?) = setString(context, PREFS_INAPP_TIMES_CLICKED, value)

    fun setInAppTopicList(context: Context?, value: String?) = setString(context, PREFS_INAPP_TOPIC_LIST, value)

    fun setInAppWasShown(context: Context?, value: String?) = setString(context, PREFS_INAPP_WAS_SHOWN,value)

    fun setIntentActionDisabled(context: Context?, value: Boolean) = setBoolean(context, PREFS_INTENT_ACTION_DISABLED, value)

}
