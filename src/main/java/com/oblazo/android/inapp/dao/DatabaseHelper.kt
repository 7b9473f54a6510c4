/*
 * Creates and migrates the SQLite database that holds in-app messages, using the name and version
 * from InAppDatabase. A fresh database gets the inApp table with every column, including filters
 * and name. An existing database is altered only when the target version of the upgrade is exactly
 * 2, which adds those two columns.
 */
package com.oblazo.android.inapp.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class DatabaseHelper(context: Context) :
    SQLiteOpenHelper(context, InAppDatabase.DATABASE_NAME, null, InAppDatabase.DATABASE_VERSION) {

    // Method is called during creation of the database
    override fun onCreate(db: SQLiteDatabase?) {
        // IF NOT EXISTS keeps the statement from failing if the table is already there. The schema
        // here already includes filters and name, so a newly created database never needs the
        // version 2 ALTER statements.
        db?.execSQL(
        "\n           CREATE TABLE IF NOT EXISTS\n            inApp (\n                inAppId NUMBER,\n                created_at TEXT,\n                updated_at TEXT,\n                lastVersionId NUMBER,\n                showOnce NUMBER,\n                renewalTime TEXT,\n                createdTime TEXT,\n                expiredTime TEXT,\n                timesShowed NUMBER,\n                timesClicked NUMBER,\n                contentUrl TEXT,\n                showTime NUMBER,\n                numberOfShows NUMBER,\n                numberOfClicks NUMBER,\n                dismissForever NUMBER,\n                version NUMBER,\n                code TEXT,\n                width NUMBER,\n                height NUMBER,\n                wasDismissed NUMBER,\n                layout TEXT,\n                action TEXT,\n                customData TEXT,\n                filters TEXT,\n                name TEXT\n            )\n            "
        )
    }

    // Method is called during an upgrade of the database,
// e.g. if you increase the database version
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        Log.w(
            InAppDatabase.TAG, "Upgrading database from version " +
                oldVersion + " to " + newVersion + " which destroys all old data"
        )
        when {
            newVersion > oldVersion -> {
                // Only the target version is checked, not each step in between. Upgrading from 1
                // to 2 adds the two columns. An upgrade whose target is 3, the current
                // DATABASE_VERSION, goes to the empty branch and changes no tables.
                when (newVersion) {
                    2 -> {
                        db?.execSQL("ALTER TABLE inApp ADD COLUMN filters TEXT;")
                        db?.execSQL("ALTER TABLE inApp ADD COLUMN name TEXT;")
                    }
                    else -> {}
                }
            }
        }
    }
}
