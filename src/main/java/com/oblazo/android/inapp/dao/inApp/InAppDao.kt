/*
 * Maps InApp campaigns to rows of the inApp table and back, one column per field, with the
 * filters, custom data and action kept as JSON text. searchInApp finds a row by code and rebuilds
 * the campaign by assembling the same nested JSON the InApp constructor reads. insert and
 * updateInAppField both write through toContentValues. Deletes match on inAppId, so they reach
 * every version row of a campaign, while updates match on code.
 */
package com.oblazo.android.inapp.dao.inApp

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.oblazo.android.commons.utils.Log
import com.oblazo.android.inapp.dao.DbContentProvider
import com.oblazo.android.inapp.models.InApp

import org.json.JSONObject

/**
 * Reads and writes the inApp table of DatabaseHelper; a campaign is one row, found by its code.
 */
class InAppDao(val context: Context, db: SQLiteDatabase) : DbContentProvider<InApp>(db) {

    /**
     * The stored campaign of a code, or null.
     */
    fun searchInApp(code: String): InApp? {
        // The code is bound as a parameter, not pasted into the SQL; a null cursor reads as not
        // found.
        val cursor = query(TABLE, null, "$COLUMN_CODE=?", arrayOf(code), null) ?: return null
        // Only the first matching row is read, and use closes the cursor once it has been read.
        return cursor.use { if (it.moveToFirst()) cursorToEntity(it) else null }
    }

    /**
     * @return true when the row was added
     */
    fun insert(inApp: InApp): Boolean = insert(TABLE, toContentValues(inApp)) >= 0

    /**
     * Writes every field of the campaign to its row (by code).
     * @return true when a row changed
     */
    fun updateInAppField(inApp: InApp): Boolean =
        update(TABLE, toContentValues(inApp), "$COLUMN_CODE=?", arrayOf(inApp.schema.code)) > 0

    /**
     * Deletes every stored version of the campaign's id.
     */
    fun deleteInApp(inApp: InApp): Int = delete(TABLE, "$COLUMN_INAPP_ID=?", arrayOf(inApp.inAppId.toString()))

    /**
     * Deletes the stored versions of the campaign's id older than its version.
     */
    fun deleteInAppIfOldVersion(inApp: InApp): Int = delete(TABLE, "$COLUMN_INAPP_ID=? AND $COLUMN_VERSION<?",
        arrayOf(inApp.inAppId.toString(), inApp.inAppVersion.toString()))

    /**
     * Deletes every stored campaign.
     * @return the number deleted
     */
    fun deleteInAppDatabase(): Int = delete(TABLE, "1", null)

    /**
     * Rebuilds the campaign by turning the row into the JSON layout that InApp's constructor
     * parses, so both share one reading path.
     */
    override fun cursorToEntity(cursor: Cursor): InApp? {
        return try {
            val j = JSONObject()
            // A missing column (index -1) or SQL NULL gives null for text and 0 for numbers, so a
            // row lacking values still loads with defaults.
            fun text(column: String) = cursor.getColumnIndex(column).takeIf { it != -1 && !cursor.isNull(it) }?.let { cursor.getString(it) }
            fun number(column: String) = cursor.getColumnIndex(column).takeIf { it != -1 && !cursor.isNull(it) }?.let { cursor.getInt(it) } ?: 0
            // A NULL lastVersionId reads as 0, and because the key is then present, InApp's
            // fallback to the version does not apply: a row with version 3 and no lastVersionId
            // comes back with lastVersionId 0.
            j.put(InApp.JSON_INAPP_ID, number(COLUMN_INAPP_ID)).put(InApp.JSON_VERSION, number(COLUMN_VERSION))
            j.put(InApp.JSON_LAST_VERSION_ID, number(COLUMN_LAST_VERSION_ID)).put(InApp.JSON_NAME, text(COLUMN_NAME))
            // Flags are stored as 1 or 0; any other stored number, such as 2, reads as false.
            j.put(InApp.JSON_SHOW_ONCE, number(COLUMN_SHOW_ONCE) == 1).put(InApp.JSON_CREATED_AT, text(COLUMN_CREATED_AT))
            j.put(InApp.JSON_UPDATED_AT, text(COLUMN_UPDATED_AT)).put(InApp.JSON_CREATED_TIME, text(COLUMN_CREATED_TIME))
            // The expiredTime column feeds the expiredDate key.
            j.put(InApp.JSON_RENEWAL_TIME, text(COLUMN_RENEWAL_TIME)).put(InApp.JSON_EXPIRED_DATE, text(COLUMN_EXPIRED_TIME))
            // Filters and custom data are stored as JSON text; malformed text throws here and is
            // caught below, so the whole row reads as null.
            j.put(InApp.JSON_FILTERS, text(COLUMN_FILTERS)?.let { JSONObject(it) })
            j.put(InApp.JSON_CUSTOM_DATA, text(COLUMN_CUSTOM_DATA)?.let { JSONObject(it) })
            // Schema, properties and show counters are built as nested objects because InApp reads
            // them from the schema, properties and inAppShow keys.
            j.put(InApp.JSON_SCHEMA, JSONObject().put(InApp.JSON_CODE, text(COLUMN_CODE))
                .put(InApp.JSON_CONTENT_URL, text(COLUMN_CONTENT_URL))
                .put(InApp.JSON_WIDTH, number(COLUMN_WIDTH)).put(InApp.JSON_HEIGHT, number(COLUMN_HEIGHT)))
            j.put(InApp.JSON_PROPERTIES, JSONObject().put(InApp.JSON_NUMBER_OF_SHOWS, number(COLUMN_NUMBER_OF_SHOWS))
                .put(InApp.JSON_NUMBER_OF_CLICKS, number(COLUMN_NUMBER_OF_CLICKS))
                .put(InApp.JSON_DISMISS_FOREVER, number(COLUMN_DISMISS_FOREVER) == 1)
                .put(InApp.JSON_SHOW_TIME, number(COLUMN_SHOW_TIME)).put(InApp.JSON_LAYOUT, text(COLUMN_LAYOUT))
                .put(InApp.JSON_ACTION, text(COLUMN_ACTION)?.let { JSONObject(it) }))
            j.put(InApp.JSON_INAPP_SHOW, JSONObject().put(InApp.JSON_TIMES_SHOWED, number(COLUMN_TIMES_SHOWED))
                .put(InApp.JSON_TIMES_CLICKED, number(COLUMN_TIMES_CLICKED))
                .put(InApp.JSON_WAS_DISMISSED, number(COLUMN_WAS_DISMISSED) == 1))
            InApp(j)
        } catch (e: Exception) {
            Log(TAG, context).e("cursorToEntity: ${e.localizedMessage}").writeLog()
            null
        }
    }

    /**
     * Every column is written, so updateInAppField overwrites the whole row, including the show
     * and click counters.
     */
    private fun toContentValues(inApp: InApp): ContentValues {
        val values = ContentValues()
        values.put(COLUMN_INAPP_ID, inApp.inAppId)
        values.put(COLUMN_VERSION, inApp.inAppVersion)
        values.put(COLUMN_LAST_VERSION_ID, inApp.lastVersionId)
        values.put(COLUMN_NAME, inApp.name)
        values.put(COLUMN_SHOW_ONCE, if (inApp.isShowOnce) 1 else 0)
        values.put(COLUMN_CREATED_AT, inApp.createdAt)
        values.put(COLUMN_UPDATED_AT, inApp.updatedAt)
        values.put(COLUMN_CREATED_TIME, inApp.createdTime)
        values.put(COLUMN_RENEWAL_TIME, inApp.renewalTime)
        values.put(COLUMN_EXPIRED_TIME, inApp.expiredDate)
        // A null value is stored as SQL NULL, which cursorToEntity reads back as null.
        values.put(COLUMN_FILTERS, inApp.filters?.toString())
        // The custom data map is stored as the text of a JSON object and read back as a map of
        // strings.
        values.put(COLUMN_CUSTOM_DATA, inApp.customData?.let { JSONObject(it).toString() })
        values.put(COLUMN_CODE, inApp.schema.code)
        values.put(COLUMN_CONTENT_URL, inApp.schema.contentUrl)
        values.put(COLUMN_WIDTH, inApp.schema.width)
        values.put(COLUMN_HEIGHT, inApp.schema.height)
        values.put(COLUMN_NUMBER_OF_SHOWS, inApp.properties.numberOfShows)
        values.put(COLUMN_NUMBER_OF_CLICKS, inApp.properties.numberOfClicks)
        values.put(COLUMN_DISMISS_FOREVER, if (inApp.properties.dismissForever) 1 else 0)
        values.put(COLUMN_SHOW_TIME, inApp.properties.showTime)
        values.put(COLUMN_LAYOUT, inApp.properties.layout)
        // Stored as JSON text and parsed with JSONObject on read, so text that is not an object
        // makes the row unreadable.
        values.put(COLUMN_ACTION, inApp.properties.action.json.toString())
        values.put(COLUMN_TIMES_SHOWED, inApp.inAppShow.timesShowed)
        values.put(COLUMN_TIMES_CLICKED, inApp.inAppShow.timesClicked)
        // Stored as 1 or 0 to match the == 1 test in cursorToEntity.
        values.put(COLUMN_WAS_DISMISSED, if (inApp.inAppShow.wasDismissed) 1 else 0)
        return values
    }

    companion object {
        private const val TAG = "[IND]InAppDao"
        const val TABLE = "inApp"
        const val COLUMN_INAPP_ID = "inAppId"
        const val COLUMN_CREATED_AT = "created_at"
        const val COLUMN_UPDATED_AT = "updated_at"
        const val COLUMN_LAST_VERSION_ID = "lastVersionId"
        const val COLUMN_SHOW_ONCE = "showOnce"
        const val COLUMN_RENEWAL_TIME = "renewalTime"
        const val COLUMN_CREATED_TIME = "createdTime"
        /**
         * This column holds InApp.expiredDate, despite the different name.
         */
        const val COLUMN_EXPIRED_TIME = "expiredTime"
        const val COLUMN_TIMES_SHOWED = "timesShowed"
        const val COLUMN_TIMES_CLICKED = "timesClicked"
        const val COLUMN_CONTENT_URL = "contentUrl"
        const val COLUMN_SHOW_TIME = "showTime"
        const val COLUMN_NUMBER_OF_SHOWS = "numberOfShows"
        const val COLUMN_NUMBER_OF_CLICKS = "numberOfClicks"
        const val COLUMN_DISMISS_FOREVER = "dismissForever"
        const val COLUMN_VERSION = "version"
        const val COLUMN_CODE = "code"
        const val COLUMN_WIDTH = "width"
        const val COLUMN_HEIGHT = "height"
        const val COLUMN_WAS_DISMISSED = "wasDismissed"
        const val COLUMN_LAYOUT = "layout"
        const val COLUMN_ACTION = "action"
        const val COLUMN_CUSTOM_DATA = "customData"
        const val COLUMN_FILTERS = "filters"
        const val COLUMN_NAME = "name"
    }
}
