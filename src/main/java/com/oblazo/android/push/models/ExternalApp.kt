package com.oblazo.android.push.models

import android.content.Context
import android.content.pm.PackageManager

import com.oblazo.android.push.utils.PushPreferenceUtils

import org.json.JSONArray
import org.json.JSONObject

/**
 * Another app of the platform that the device reports on: its id, package and whether it is
 * installed here.
 */
class ExternalApp(val id: Int, val packageName: String, val installed: Boolean) {

    /**
     * installed is what was found when the app was built from storage.
     */
    fun toJSON(): JSONObject = JSONObject().put("id", id).put("packageName", packageName).put("installed", installed)

    companion object {

        /**
         * The stored external apps (a JSON array of {"id", "packageName"}), each checked against
         * the installed packages; null when none are stored. Bad JSON throws JSONException.
         */
        @JvmStatic
        fun getExternalAppsArrayFromStorage(context: Context): Array<ExternalApp>? {
            // With nothing stored the result is null. A stored "[]" gives an empty array, not
            // null.
            val array = PushPreferenceUtils.getExternalApps(context)?.let { JSONArray(it) } ?: return null
            return Array(array.length()) {
                val app = array.getJSONObject(it)
                // A missing packageName throws JSONException and fails the whole read; a missing
                // id is 0.
                val packageName = app.getString("packageName")
                ExternalApp(app.optInt("id"), packageName, isInstalled(context, packageName))
            }
        }

        // A package this app cannot see also throws NameNotFoundException. From Android 11 on,
        // that includes packages not declared in the manifest's queries, and they read as not
        // installed.
        private fun isInstalled(context: Context, packageName: String): Boolean = try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
