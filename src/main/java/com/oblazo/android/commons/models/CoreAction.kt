package com.oblazo.android.commons.models

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.oblazo.android.commons.utils.CorePreferenceUtils

import org.json.JSONObject

/**
 * Action of a push or an in-app campaign, read from a JSON object or its string form, for example
 * {"id": 1, "type": "url", "url": "https://example.org"}. An unknown or missing type is NOACTION.
 */
open class CoreAction(action: Any?) {

    /**
     * APP opens the app, URL and DEEPLINK open their url, MARKET the store page of the url's
     * package (or of this app), NOACTION does nothing.
     */
    enum class Type {
        APP,
        URL,
        DEEPLINK,
        MARKET,
        NOACTION
    }

    var id: Int = -1
    var type: Type = Type.NOACTION
    var url: String? = null
    var json: JSONObject = JSONObject()

    init {
        json = when (action) {
            is JSONObject -> action
            is String -> if (action.trim().startsWith("{")) JSONObject(action) else JSONObject()
            else -> JSONObject()
        }
        id = json.optInt("id", -1)
        // Case-insensitive: "Url" gives URL. A missing type reads as "" and gives NOACTION.
        type = Type.values().firstOrNull { it.name.equals(json.optString("type"), true) } ?: Type.NOACTION
        url = if (json.has("url")) json.getString("url") else null
    }

    /**
     * The intent that carries out the action, or null when there is nothing to start.
     */
    open fun getIntent(context: Context): Intent? {
        return when (type) {
            Type.URL, Type.DEEPLINK -> url?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }
            Type.MARKET -> Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + (url ?: context.packageName)))
            // The stored default activity wins. Otherwise the launch intent is used, which can be
            // null.
            Type.APP -> CorePreferenceUtils.getDefaultActivity(context)?.let { Intent().setClassName(context, it) }
                ?: context.packageManager.getLaunchIntentForPackage(context.packageName)
            Type.NOACTION -> null
        }
    }

    override fun toString(): String = json.toString()
}
