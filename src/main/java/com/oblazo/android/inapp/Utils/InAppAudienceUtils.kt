package com.oblazo.android.inapp.Utils

import android.content.Context

import com.oblazo.android.commons.utils.DateUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.inapp.InAppConstants
import com.oblazo.android.inapp.models.InAppAudience

import org.json.JSONArray
import org.json.JSONException

/**
 * Helpers that keep InApp audience names and the audience cache expiry date in preferences.
 */
object InAppAudienceUtils {


    /**
     * Load an audience array converted to String
     * @param audienceString A String with audiences' names
     */
    @Throws(JSONException::class)
    fun audiencesStringToArrayList(audienceString:String):ArrayList<String> {
        // Empty input such as "[]" gives an empty list; a string that is not a JSON array throws
        // JSONException.
        var audienceList:ArrayList<String> = ArrayList()
        val jsonArray = JSONArray(audienceString)
        for (i in 0 until jsonArray.length()) {
            audienceList.add((jsonArray.getString(i)))
        }
        return audienceList
    }

    /**
     * Convert an array of audiences to String format
     * @param arrayList Array with audience names to convert to String
     */
    fun audiencesToString(arrayList:ArrayList<String>):String {
        // Order is kept, so ["a","b"] becomes the string ["a","b"] and reads back through
        // audiencesStringToArrayList as the same list.
        val jsonArray = JSONArray()
        for (i in 0 until arrayList.size) {
            jsonArray.put(arrayList[i])
        }
        return jsonArray.toString()
    }

    /**
     * Validation of InApp Audiences cache
     * Date is searched in preferences and compared to current time
     * @param context A [Context] of the application
     * @return boolean true if cache has expired or no cache date was saved, false otherwise
     */
    fun isAudienceCacheFinish(context: Context): Boolean {
        val log = Log("[IND]InAppAudienceUtils.checkAudienceCache", context)
        // With no stored expiry date, one is written from the stored TTL and the cache counts as
        // expired, so the first call always reloads.
        if (InAppPreferenceUtils.getInAppAudienceDateCacheTtl(context)==null ||
                InAppPreferenceUtils.getInAppAudienceDateCacheTtl(context)=="") {
            saveAudienceCache(context, InAppPreferenceUtils.getAudienceCache(context))
        } else {
            val date = InAppPreferenceUtils.getInAppAudienceDateCacheTtl(context)
            // A stored date that DateUtils cannot parse gives null and counts as not expired, so
            // the cache is kept until a valid date is saved.
            val expiryDate = DateUtils.getDate(date!!)
            val today = DateUtils.getDateNow()
            if (expiryDate != null && expiryDate.before(today)) {
                return true
            } else {
                log.d("InApp Audience cache reload on: $date").writeLog()
                return false
            }
        }
        // Reached only from the branch with no stored date.
        return true
    }

    /**
     * Load preferences audiences if exists
     * @param context A [Context] of the application
     */
    fun loadAudiences(context: Context): InAppAudience? {
        val preferencesAudiences = InAppPreferenceUtils.getAudienceModel(context)
        // An empty JSON array counts as no audiences, so callers get null instead of an empty
        // model.
        return if (!preferencesAudiences.isNullOrEmpty() && preferencesAudiences != "[]") {
            InAppAudience(preferencesAudiences)
        } else null
    }

    /**
     * Save audience cache expiration date
     *  Date is computed from the cacheTtl (or the default one) and stored in preferences.
     * @param context A [Context] of the application
     * @param cacheTtl An [Int] value with the cache time in seconds
     */
    fun saveAudienceCache(context: Context, cacheTtl: Int?) {
        val log = Log("[IND]InAppAudienceUtils.saveAudienceCache", context)
        // cacheTtl is in seconds and is scaled to milliseconds, e.g. 3600 becomes 3600000; a null
        // TTL falls back to CACHETTL_DEFAULT as is.
        val cacheTtlMillis = (cacheTtl?.times(1000))
        val expiredDate = DateUtils.getDateStringFormatFromCache(cacheTtlMillis ?: InAppConstants.CACHETTL_DEFAULT)
        // When no date string can be built, the previous expiry date stays in preferences.
        if (expiredDate != null) {
            log.d("InApp Audience cache reload on: $expiredDate").writeLog()
            InAppPreferenceUtils.setInAppAudienceDateCacheTtl(context, expiredDate)
        }
    }

    /**
     * Save audience list
     * @param context A [Context] of the application
     * @param audience [InAppAudience] A InApp audience to save to the SharePreferences
     */
    fun saveAudiences(context: Context, audience: InAppAudience) {
        // A model with null audiences is not written, so the last stored model stays in
        // preferences.
        if (audience.audiences != null)
        InAppPreferenceUtils.setAudienceModel(context, audience.toString())
    }


}
