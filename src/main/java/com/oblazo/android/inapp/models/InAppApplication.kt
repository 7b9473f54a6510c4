/*
 * Reads the in-app part of an application configuration on top of CoreApplication. It keeps the
 * in-app flags and cache rules in fields, and it writes the audience TTL and the service sync time
 * to preferences as soon as they are parsed. updateCache then uses clearCacheAll or clearCacheList
 * to delete stored in-apps from InAppDatabase, and it resets the audience preferences when
 * everything is cleared. Because updateCache acts only on what the constructor parsed, a null json
 * means nothing is cleared.
 */
package com.oblazo.android.inapp.models

import android.content.Context

import com.oblazo.android.commons.models.CoreApplication
import com.oblazo.android.inapp.InAppConstants
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils
import com.oblazo.android.inapp.dao.InAppDatabase

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class InAppApplication(private val context:Context, json:JSONObject?,fromCache:Boolean) : CoreApplication(context, json,fromCache) {

    var enabled:Boolean = false

    var clearCacheAll:Boolean = false
    var clearCacheList:JSONArray? = null
    /**
     * This stays null when audienceCache is present but has no deviceTtl.
     */
    var audienceDeviceTtl:Int? = null
    var inAppServiceSyncTime:Int = 0

    init {
        json?.let { j ->
            try {
                // serviceSyncTime is read from the top level of json, not from inside the "inapp"
                // object.
                if (j.has(JSON_INAPP)) {
                    val jInApp = j.getJSONObject(JSON_INAPP)
                    if (jInApp.has(JSON_ENABLED)) {
                        enabled = jInApp.getBoolean(JSON_ENABLED)
                    }
                    if (jInApp.has(JSON_CLEAR_CACHE_ALL)) {
                        clearCacheAll = jInApp.getBoolean(JSON_CLEAR_CACHE_ALL)
                    }
                    if (jInApp.has(JSON_CLEAR_CACHE_LIST)) {
                        clearCacheList = jInApp.getJSONArray(JSON_CLEAR_CACHE_LIST)
                    }
                    if (jInApp.has(JSON_AUDIENCES_CACHE)) {
                        val audienceCache = jInApp.getJSONObject(JSON_AUDIENCES_CACHE)
                        if (audienceCache.has(JSON_AUDIENCES_CACHE_DEVICE_TTL)) {
                            audienceDeviceTtl = audienceCache.getInt(JSON_AUDIENCES_CACHE_DEVICE_TTL)
                            InAppPreferenceUtils.setAudienceCache(context, audienceDeviceTtl!!)
                        }
                    }else {
                        audienceDeviceTtl = InAppConstants.CACHETTL_DEFAULT
                        InAppPreferenceUtils.setAudienceCache(context, InAppConstants.CACHETTL_DEFAULT)
                    }
                }
                if (j.has(JSON_SERVICE_SYNC_TIME)) {
                    inAppServiceSyncTime = j.getInt(JSON_SERVICE_SYNC_TIME)
                    InAppPreferenceUtils.setConfigInAppV2ServiceSyncTime(context, inAppServiceSyncTime)
                }
            } catch (e:JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Clean old inApps in DDBB
     * @return number of inApps deleted
     */
    fun updateCache():Int {
        // The database is opened on each call and closed before returning.
        val inAppDatabase = InAppDatabase(context).open()
        var num = 0
        if (clearCacheAll) {
            // num counts only the clear-all deletions; the list path always returns 0, so a clear
            // list with 3 entries still returns 0.
            num = inAppDatabase.mInAppDao?.deleteInAppDatabase()?:0
            InAppPreferenceUtils.setAudienceModel(this.context, JSONArray().toString())
            InAppPreferenceUtils.setAudienceLastUpdate(this.context, "")
            InAppPreferenceUtils.setAudienceCache(this.context, 0)
            InAppPreferenceUtils.setInAppAudienceDateCacheTtl(this.context, "")
        } else {
            clearCacheList?.let { clearList ->
                if (clearList.length() > 0) {
                    for (i in 0 until clearList.length()) {
                        // Entries that are not JSON objects are skipped.
                        if (clearList[i] is JSONObject) {
                            val inapp = InApp(clearList[i].toString())
                            // Entries with id 0 are ignored; a nonzero version deletes only
                            // through deleteInAppIfOldVersion, and version 0 deletes the in-app
                            // outright.
                            if (inapp.inAppId != 0) {
                                if (inapp.inAppVersion != 0) {
                                    inAppDatabase.mInAppDao?.deleteInAppIfOldVersion(inapp)
                                } else {
                                    inAppDatabase.mInAppDao?.deleteInApp(inapp)
                                }
                            }
                        }
                    }
                }
            }
        }
        inAppDatabase.close()
        return num
    }

    companion object {
        const val JSON_INAPP = "inapp"
        const val JSON_ENABLED = "enabled"
        const val JSON_CLEAR_CACHE_ALL = "clearCacheAll"
        const val JSON_CLEAR_CACHE_LIST = "clearCacheList"
        const val JSON_AUDIENCES_CACHE = "audienceCache"
        const val JSON_SERVICE_SYNC_TIME = "serviceSyncTime"
        const val JSON_AUDIENCES_CACHE_DEVICE_TTL = "deviceTtl"
    }

}
