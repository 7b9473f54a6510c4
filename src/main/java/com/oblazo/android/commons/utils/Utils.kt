package com.oblazo.android.commons.utils

import android.content.Context

import java.net.URLEncoder
import java.util.Calendar

import kotlin.reflect.KClass

import org.json.JSONArray

object Utils {

    /**
     * Get the request timestamp to check if one week has passed
     *
     * @return request timestamp
     */
    val putRequestTimeStamp: Long
        get() {
            val calendar = Calendar.getInstance()
            // The 7-day offset is computed in Long; 604800000 ms would also fit in an Int, but the
            // toLong keeps the sum with timeInMillis in Long arithmetic.
            return calendar.timeInMillis + 7 * 24 * 60 * 60 * 1000.toLong()
        }

    /**
     * Check if Services time to existed / have exceed their time and
     * need to update.
     *
     * @param context Context to get Services Timestamp
     * @return boolean to identify if timestamp exceed.
     */
    fun isServiceTimestampExceed(context: Context): Boolean {
        val calendar = Calendar.getInstance()
        val timeStamp = calendar.timeInMillis

        // A stored value of 0 means no timestamp has been saved yet, so it counts as exceeded.
        return if (CorePreferenceUtils.getServiceTimeStamp(context) == 0L) {
            // No timestamp stored, so a new request is needed
            true
        } else {
            // The stored value is an expiry moment, not a last-sync time; reaching or passing it
            // means a refresh is due.
            CorePreferenceUtils.getServiceTimeStamp(context) <= timeStamp
        }

    }

    /**
     * Look up a class by its name
     *
     * @param className full name of the class
     * @return the class, or null if it is not implemented
     */
    fun isImplementedClass(className: String): Class<*>? {
        var _class: Class<*>? = null

        try {
            // This is a runtime presence check, so callers can use a class only when it is on the
            // classpath.
            _class = Class.forName(className)
        } catch (cnfe: ClassNotFoundException) {
            // Class not implemented, null is returned
        }

        return _class
    }

    /**
     * Look up a Kotlin class by its name
     *
     * @param className full name of the class
     * @return the Kotlin class, or null if it is not implemented
     */
    fun isImplementedKotlinClass(className: String): KClass<*>? {
        var kClass: KClass<*>? = null

        try {
            kClass = Class.forName(className).kotlin
        } catch (cnfe: ClassNotFoundException) {
            // Class not implemented, null is returned
        }

        return kClass
    }

    /**
     * Check if the device is a tablet
     *
     * @param context inyected Context
     * @return a boolean with true is is a tablet
     */
    fun isTablet(context: Context): Boolean {
        val dm = context.resources.displayMetrics
        if (dm != null) {
            // Pixels divided by dots per inch gives the physical width and height in inches.
            val screenWidth = dm.widthPixels / dm.xdpi
            val screenHeight = dm.heightPixels / dm.ydpi
            val size = Math.sqrt(
                Math.pow(
                    screenWidth.toDouble(),
                    2.0
                ) + Math.pow(screenHeight.toDouble(), 2.0)
            )
            // A diagonal of 7 inches or more counts as a tablet, for example 6 by 4 inches gives
            // about 7.2.
            return size >= 7
        }
        return false
    }

    /**
     * Transform a JSONArray in an encoded url string
     *
     * @param jsonArray array to transform
     * @return url String format for array
     */
    fun jsonArrayToEncodeString(jsonArray: JSONArray): String {
        var newString = ""
        for (i in 0 until jsonArray.length()) {
            // Elements are joined with commas and no trailing separator, for example ["a","b"]
            // becomes "a,b".
            newString += jsonArray.getString(i)
            if (i < jsonArray.length() - 1) {
                newString += ","
            }
        }
        // The comma is percent-encoded as well, so "a,b" becomes "a%2Cb".
        return URLEncoder.encode(newString, "UTF-8")
    }

    /**
     * Set a service timestamp using actual time millis * synctime in Hours.
     *
     * @param context Context for need service Sync Time
     */
    fun setServiceTimeStamp(context: Context) {
        val calendar = Calendar.getInstance()
        // The sync time is in hours and is converted to milliseconds, for example 24 hours adds
        // 86400000 ms to now.
        val millis = (calendar.timeInMillis
                + CorePreferenceUtils.getServiceSyncTime(context) * 60 * 60 * 1000)

        CorePreferenceUtils.setServiceTimeStamp(context, millis)
    }

}
