package com.oblazo.android.commons.models

import android.content.Context

import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.DateUtils

import org.json.JSONObject

/**
 * Application configuration read from the server. A fresh one (not read from the cache) is kept
 * as the cached configuration v2 until its serviceSyncTime, in hours, has passed.
 */
open class CoreApplication(context: Context, json: JSONObject?, fromCache: Boolean) {

    init {
        // Reading from the cache rewrites neither the configuration nor its expiry, so a cache
        // read never extends it.
        if (!fromCache && json != null) {
            CorePreferenceUtils.setConfigV2(context, json.toString())
            // A missing value means 1 hour. The expiry is in Int milliseconds: 2 hours gives
            // 7,200,000, and up to 596 hours fit in an Int.
            val hours = json.optInt(JSON_SERVICE_SYNC_TIME, 1)
            CorePreferenceUtils.setConfigV2ServiceSyncTime(context,
                DateUtils.getDateStringFormatFromCache(hours * 60 * 60 * 1000))
        }
    }

    companion object {
        private const val JSON_SERVICE_SYNC_TIME = "serviceSyncTime"
    }
}
