/*
 * Keeps the audience state in the Audience table and reads it back as an InAppAudience. Reads run
 * a query, move to the first row and call cursorToEntity, which fills in the audience list and
 * last-sync text only for columns the cursor has. Writes build ContentValues from the fields that
 * are set. The row with id 1 is updated if a fetch returns an audience, and a new row is inserted
 * otherwise.
 */
package com.oblazo.android.inapp.dao.audiences

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.oblazo.android.inapp.Utils.InAppAudienceUtils
import com.oblazo.android.inapp.dao.DbContentProvider
import com.oblazo.android.inapp.models.InAppAudience
import org.json.JSONObject

class AudienceDao(val context: Context, mDb: SQLiteDatabase) :
    DbContentProvider<InAppAudience>(mDb), IAudienceDao, AudienceSchema {

    private var cursor: Cursor? = null

    /**
     * Rebuilt by each setContentValue call; saveAudiences reads it back through getContentValue
     * right after.
     */
    var initialValues = ContentValues()

    override fun cursorToEntity(cursor: Cursor): InAppAudience? {
        val audience = InAppAudience(null as JSONObject?)
        try {
            // getColumnIndex returns -1 for a missing column, so that field is skipped instead of
            // the read throwing.
            cursor.getColumnIndex(AudienceSchema.COLUMN_AUDIENCES).takeIf { it != -1 }?.let {
                val audiences = cursor.getString(
                    cursor.getColumnIndexOrThrow(AudienceSchema.COLUMN_AUDIENCES)
                )
                audiences?.let{
                    audience.audiences = InAppAudienceUtils.audiencesStringToArrayList(it)
                }
            }
            cursor.getColumnIndex(AudienceSchema.COLUMN_LAST_SYNC).takeIf { it != -1 }?.let {
                val lastSync = cursor.getString(
                    cursor.getColumnIndexOrThrow(AudienceSchema.COLUMN_LAST_SYNC)
                )
                lastSync?.let {
                    audience.lastUpdate = it
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Any failure while reading gives null rather than a partly filled audience.
            return null
        }
        return audience
    }

    private fun setContentValue(audience: InAppAudience) {
        initialValues = ContentValues()
        // Null fields are left out, so an update keeps the stored values in those columns.
        audience.lastUpdate?.let {
            initialValues.put(AudienceSchema.COLUMN_LAST_SYNC, it)
        }
        audience.audiences?.let {
            initialValues.put(AudienceSchema.COLUMN_AUDIENCES, InAppAudienceUtils.audiencesToString(it))
        }
    }

    override fun fetchAudience(): InAppAudience? {
        cursor = super.query(AudienceSchema.AUDIENCE_TABLE, AudienceSchema.AUDIENCE_COLUMNS)
        var audience: InAppAudience? = null
        cursor?.let {
            it.moveToFirst()
            audience = cursorToEntity(it)
            it.close()
        }
        return audience
    }

    /**
     * Like fetchAudience, this closes the cursor; unlike it, it returns null when the table is empty.
     */
    override fun getAudiences(): InAppAudience? {
        cursor = super.query(AudienceSchema.AUDIENCE_TABLE, AudienceSchema.AUDIENCE_COLUMNS)

        var audience: InAppAudience? = null
        cursor?.let {
            it.moveToFirst()
            // Checked after moveToFirst, so an empty result never reaches cursorToEntity and the
            // method returns null.
            if (it.count > 0) {
                audience = cursorToEntity(it)
            }
            it.close()
        }
        return audience
    }

    fun getContentValue(): ContentValues {
        return initialValues
    }

    override fun saveAudiences(audience: InAppAudience): Boolean {
        setContentValue(audience)
        // A non-null fetch means a row is taken to exist, so that row is updated instead of a
        // second row being inserted.
        if (fetchAudience() != null) {
            // Only the row with id 1 is changed; with AUTOINCREMENT, the first row inserted into a
            // fresh table gets id 1.
            return super.update(AudienceSchema.AUDIENCE_TABLE, getContentValue(), "id=1", null) > 0
        }
        return super.insert(AudienceSchema.AUDIENCE_TABLE, getContentValue()) > 0
    }
}
