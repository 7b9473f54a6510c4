package com.oblazo.android.inapp.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * Base of the DAOs: the table calls on an open database, with values passed as parameters, and
 * the conversion of a cursor row into an entity.
 */
abstract class DbContentProvider<T>(protected val mDb: SQLiteDatabase) {

    /**
     * The entity of the cursor's current row, or null when it cannot be read.
     */
    protected abstract fun cursorToEntity(cursor: Cursor): T?

    /**
     * All rows of a table, with the given columns (null = all).
     */
    fun query(tableName: String, columns: Array<String>?): Cursor? =
        mDb.query(tableName, columns, null, null, null, null, null)

    /**
     * Rows matching selection, whose "?" take selectionArgs.
     */
    fun query(tableName: String, columns: Array<String>?, selection: String?,
              selectionArgs: Array<String>?, sortOrder: String?): Cursor? =
        mDb.query(tableName, columns, selection, selectionArgs, null, null, sortOrder)

    /**
     * @return the row id, -1 on error
     */
    fun insert(tableName: String, values: ContentValues): Long = mDb.insert(tableName, null, values)

    /**
     * @return the number of rows changed
     */
    fun update(tableName: String, values: ContentValues, selection: String?, selectionArgs: Array<String>?): Int =
        mDb.update(tableName, values, selection, selectionArgs)

    /**
     * @return the number of rows deleted
     */
    fun delete(tableName: String, selection: String?, selectionArgs: Array<String>?): Int =
        mDb.delete(tableName, selection, selectionArgs)
}
