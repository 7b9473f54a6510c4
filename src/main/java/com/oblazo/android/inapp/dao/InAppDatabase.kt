/*
 * Owns the database helper and the in-app DAO. Call open() first: it builds the helper, gets a
 * writable database and only then sets mInAppDao, which stays null until that happens. close()
 * releases the helper's connection.
 */
package com.oblazo.android.inapp.dao

import android.content.Context
import com.oblazo.android.inapp.dao.inApp.InAppDao

class InAppDatabase(val context: Context) {

    companion object {
        const val DATABASE_VERSION = 3
        const val TAG = "InAppDatabase"

        // Database Name
        const val DATABASE_NAME = "inAppDatabase.db"

    }

    var mInAppDao: InAppDao? = null

    private var mDbHelper: DatabaseHelper? = null

    fun close() {
        mDbHelper?.close()
    }

    fun open(): InAppDatabase {
        mDbHelper = DatabaseHelper(context)
        val db = mDbHelper?.writableDatabase
        if (db != null) {
            mInAppDao = InAppDao(context, db)
        }
        return this
    }
}
