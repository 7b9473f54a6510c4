package com.oblazo.android.inapp.models

import org.json.JSONObject

/**
 * An in-app campaign: what the server sends for a code, what the inApp table keeps and what the
 * shown list in preferences holds. toJson writes the keys the JSON constructor reads, so
 * InApp(inApp.toString()) gives the same campaign back.
 */
class InApp(json: JSONObject?) {

    /**
     * Ids, version and counters are 0 when their key is missing.
     */
    var inAppId: Int = 0
    var inAppVersion: Int = 0
    var lastVersionId: Int = 0
    var name: String? = null
    var isShowOnce: Boolean = false
    var createdAt: String? = null
    var updatedAt: String? = null
    var createdTime: String? = null
    var renewalTime: String? = null
    /**
     * Local date yyyy-MM-dd'T'HH:mm:ss after which the campaign is not shown.
     */
    var expiredDate: String? = null
    /**
     * filters are kept as the raw JSON object and are not interpreted here.
     */
    var filters: JSONObject? = null
    /**
     * Values of the {{key}} placeholders of the campaign's HTML.
     */
    var customData: Map<String, String>? = null
    /**
     * The nested objects are never null; a missing object gives their defaults.
     */
    var schema: Schema = Schema(null)
    var properties: Properties = Properties(null)
    var inAppShow: InAppShow = InAppShow(null)

    /**
     * A null json leaves every field at its default.
     */
    init {
        json?.let { j ->
            inAppId = j.optInt(JSON_INAPP_ID)
            inAppVersion = j.optInt(JSON_VERSION)
            // lastVersionId falls back to the version when missing. For example, {"version": 3}
            // gives 3, while an explicit 0 stays 0.
            lastVersionId = j.optInt(JSON_LAST_VERSION_ID, inAppVersion)
            // optText rather than optString, so a missing key or JSON null stays null instead of
            // becoming "".
            name = j.optText(JSON_NAME)
            isShowOnce = j.optBoolean(JSON_SHOW_ONCE)
            createdAt = j.optText(JSON_CREATED_AT)
            updatedAt = j.optText(JSON_UPDATED_AT)
            createdTime = j.optText(JSON_CREATED_TIME)
            renewalTime = j.optText(JSON_RENEWAL_TIME)
            expiredDate = j.optText(JSON_EXPIRED_DATE)
            filters = j.optJSONObject(JSON_FILTERS)
            // Every value is read as text. For example, {"n": 5} gives "n" to "5".
            customData = j.optJSONObject(JSON_CUSTOM_DATA)?.let { data ->
                data.keys().asSequence().associateWith { data.optString(it) }
            }
            schema = Schema(j.optJSONObject(JSON_SCHEMA))
            properties = Properties(j.optJSONObject(JSON_PROPERTIES))
            inAppShow = InAppShow(j.optJSONObject(JSON_INAPP_SHOW))
        }
    }

    /**
     * Throws JSONException on a string that is not a JSON object.
     */
    constructor(json: String) : this(JSONObject(json))

    /**
     * What the campaign is: its code and where its HTML is, with the size it is drawn at (dp).
     */
    class Schema(json: JSONObject?) {
        // A missing code becomes "", which InAppCallback treats as no campaign.
        var code: String = json?.optText(JSON_CODE) ?: ""
        var contentUrl: String? = json?.optText(JSON_CONTENT_URL)
        var width: Int = json?.optInt(JSON_WIDTH) ?: 0
        var height: Int = json?.optInt(JSON_HEIGHT) ?: 0

        fun toJson(): JSONObject = JSONObject().put(JSON_CODE, code).put(JSON_CONTENT_URL, contentUrl)
            .put(JSON_WIDTH, width).put(JSON_HEIGHT, height)
    }

    /**
     * How the campaign behaves: limits of shows and clicks (0 = no limit), whether closing it
     * hides it forever, seconds it stays (0 = no limit), its layout ("fullscreen" grows a popup to
     * the screen) and the action of a click.
     */
    class Properties(json: JSONObject?) {
        var numberOfShows: Int = json?.optInt(JSON_NUMBER_OF_SHOWS) ?: 0
        var numberOfClicks: Int = json?.optInt(JSON_NUMBER_OF_CLICKS) ?: 0
        var dismissForever: Boolean = json?.optBoolean(JSON_DISMISS_FOREVER) ?: false
        var showTime: Int = json?.optInt(JSON_SHOW_TIME) ?: 0
        var layout: String? = json?.optText(JSON_LAYOUT)
        /**
         * The action takes the raw value of the key, whether an object, text or null.
         */
        var action: InAppAction = InAppAction(json?.opt(JSON_ACTION))

        fun toJson(): JSONObject = JSONObject().put(JSON_NUMBER_OF_SHOWS, numberOfShows)
            .put(JSON_NUMBER_OF_CLICKS, numberOfClicks).put(JSON_DISMISS_FOREVER, dismissForever)
            .put(JSON_SHOW_TIME, showTime).put(JSON_LAYOUT, layout).put(JSON_ACTION, action.json)
    }

    /**
     * What this device did with the campaign.
     */
    class InAppShow(json: JSONObject?) {
        var timesShowed: Int = json?.optInt(JSON_TIMES_SHOWED) ?: 0
        var timesClicked: Int = json?.optInt(JSON_TIMES_CLICKED) ?: 0
        var wasDismissed: Boolean = json?.optBoolean(JSON_WAS_DISMISSED) ?: false

        fun toJson(): JSONObject = JSONObject().put(JSON_TIMES_SHOWED, timesShowed)
            .put(JSON_TIMES_CLICKED, timesClicked).put(JSON_WAS_DISMISSED, wasDismissed)
    }

    /**
     * With org.json, putting a null value drops the key. Null fields are therefore left out and
     * read back as null.
     */
    fun toJson(): JSONObject {
        val j = JSONObject()
        j.put(JSON_INAPP_ID, inAppId).put(JSON_VERSION, inAppVersion).put(JSON_LAST_VERSION_ID, lastVersionId)
        j.put(JSON_NAME, name).put(JSON_SHOW_ONCE, isShowOnce).put(JSON_CREATED_AT, createdAt)
        j.put(JSON_UPDATED_AT, updatedAt).put(JSON_CREATED_TIME, createdTime).put(JSON_RENEWAL_TIME, renewalTime)
        j.put(JSON_EXPIRED_DATE, expiredDate).put(JSON_FILTERS, filters)
        // The map is written back as a JSON object of strings.
        j.put(JSON_CUSTOM_DATA, customData?.let { JSONObject(it) })
        j.put(JSON_SCHEMA, schema.toJson()).put(JSON_PROPERTIES, properties.toJson()).put(JSON_INAPP_SHOW, inAppShow.toJson())
        return j
    }

    /**
     * This is the text that the String constructor reads back into an equal campaign.
     */
    override fun toString(): String = toJson().toString()

    /**
     * These keys are also the ones InAppDao's cursorToEntity builds, so renaming one changes what
     * stored rows read back as.
     */
    companion object {
        const val JSON_INAPP_ID = "inAppId"
        const val JSON_VERSION = "version"
        const val JSON_LAST_VERSION_ID = "lastVersionId"
        const val JSON_NAME = "name"
        const val JSON_SHOW_ONCE = "showOnce"
        const val JSON_CREATED_AT = "createdAt"
        const val JSON_UPDATED_AT = "updatedAt"
        const val JSON_CREATED_TIME = "createdTime"
        const val JSON_RENEWAL_TIME = "renewalTime"
        const val JSON_EXPIRED_DATE = "expiredDate"
        const val JSON_FILTERS = "filters"
        const val JSON_CUSTOM_DATA = "customData"
        const val JSON_SCHEMA = "schema"
        const val JSON_CODE = "code"
        const val JSON_CONTENT_URL = "contentUrl"
        const val JSON_WIDTH = "width"
        const val JSON_HEIGHT = "height"
        const val JSON_PROPERTIES = "properties"
        const val JSON_NUMBER_OF_SHOWS = "numberOfShows"
        const val JSON_NUMBER_OF_CLICKS = "numberOfClicks"
        const val JSON_DISMISS_FOREVER = "dismissForever"
        const val JSON_SHOW_TIME = "showTime"
        const val JSON_LAYOUT = "layout"
        const val JSON_ACTION = "action"
        const val JSON_INAPP_SHOW = "inAppShow"
        const val JSON_TIMES_SHOWED = "timesShowed"
        const val JSON_TIMES_CLICKED = "timesClicked"
        const val JSON_WAS_DISMISSED = "wasDismissed"

        /**
         * The text of a key, or null when it is missing or JSON null.
         */
        private fun JSONObject.optText(key: String): String? = if (has(key) && !isNull(key)) getString(key) else null
    }
}
