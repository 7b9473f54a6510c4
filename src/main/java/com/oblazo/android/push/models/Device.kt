package com.oblazo.android.push.models

import android.content.Context

import androidx.core.app.NotificationManagerCompat

import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.DeviceUtils
import com.oblazo.android.push.utils.PushPreferenceUtils

import org.json.JSONArray
import org.json.JSONObject

/**
 * The device as the device API knows it. Device(context) reads what this device has stored; the
 * JSON form is {"deviceId", "pushToken", "enabled" (1/0), "externalCode", "platform",
 * "sdkVersion", "externalApps", "latitude", "longitude"}.
 */
class Device(private val context: Context) {

    /**
     * Id given by the server; null until registered (a stored "null" counts as none).
     */
    var deviceId: String? = CorePreferenceUtils.getDeviceId(context)?.takeIf { it != "null" }
    /**
     * Null until a token is stored.
     */
    var pushToken: String? = PushPreferenceUtils.getPushToken(context)

    /**
     * 1 enabled, 0 disabled; the stored push state, else whether notifications are allowed. Null
     * leaves the server's value as it is.
     */
    var enabled: Int? = PushPreferenceUtils.getPushEnabled(context).takeIf { it >= 0 }
        ?: if (NotificationManagerCompat.from(context).areNotificationsEnabled()) 1 else 0

    /**
     * Code of the logged in user (see setExternalCode); null when logged out.
     */
    var externalCode: String? = CorePreferenceUtils.getExternalId(context)?.takeIf { it != "null" }
        /**
         * Changes only through setExternalCode or a server answer, so a raw user id is never set
         * here.
         */
        private set
    /**
     * Falls back to "android", as ApplicationRequest does.
     */
    var platform: String? = CorePreferenceUtils.getProductName(context) ?: "android"
    var sdkVersion: String? = CorePreferenceUtils.getProductVersion(context)
    var externalApps: Array<ExternalApp>? = null

    /**
     * The device answered by the server over the stored values; a null json keeps them.
     */
    constructor(context: Context, json: JSONObject?) : this(context) {
        // Only keys present in the answer change a field.
        json?.let {
            if (it.has("deviceId")) deviceId = it.getString("deviceId")
            if (it.has("pushToken")) pushToken = it.optString("pushToken", null)
            // Boolean true/false maps to 1/0. Any other value goes through optInt: "1" or 1.0 give
            // 1, and an unreadable value gives 0.
            if (it.has("enabled")) enabled = it.opt("enabled").let { e -> if (e is Boolean) (if (e) 1 else 0) else it.optInt("enabled") }
            // An explicit JSON null clears the code, the same as a logout.
            if (it.has("externalCode")) externalCode = if (it.isNull("externalCode")) null else it.getString("externalCode")
            if (it.has("platform")) platform = it.getString("platform")
        }
    }

    /**
     * Sets the code of a user: the HMAC-SHA256 of userId keyed with the app key, so the user id
     * itself never leaves the device. A null userId (log out) gives null.
     */
    fun setExternalCode(appKey: String?, userId: String?) {
        // A null userId or an empty HMAC both give null.
        externalCode = userId?.let { DeviceUtils.hMac(context, "HmacSHA256", appKey, it) }?.takeIf { it.isNotEmpty() }
    }

    /**
     * The JSON form; externalCode is always written (null logs out), enabled only when known.
     */
    fun toJSON(): JSONObject {
        // JSONObject.put drops null values, so a null deviceId, pushToken, enabled, platform or
        // sdkVersion is left out. externalCode uses JSONObject.NULL so it is always present.
        val json = JSONObject()
            .put("deviceId", deviceId)
            .put("pushToken", pushToken)
            .put("enabled", enabled)
            .put("externalCode", externalCode ?: JSONObject.NULL)
            .put("platform", platform)
            .put("sdkVersion", sdkVersion)
        externalApps?.let { apps -> json.put("externalApps", JSONArray().apply { apps.forEach { put(it.toJSON()) } }) }
        val latitude = CorePreferenceUtils.getLocationLatitude(context)
        val longitude = CorePreferenceUtils.getLocationLongitude(context)
        // (0, 0) reads as no stored location, so nothing is sent for it; if either value is
        // non-zero, both are sent.
        if (latitude != 0f || longitude != 0f) {
            // The stored floats are widened as they are: 0.1f becomes 0.10000000149011612.
            json.put("latitude", latitude.toDouble()).put("longitude", longitude.toDouble())
        }
        return json
    }

    /**
     * Builds the full JSON, reading the location afresh on each call.
     */
    override fun toString(): String = toJSON().toString()
}
