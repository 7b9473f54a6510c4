package com.oblazo.android.inapp.dao.audiences

/**
 * Names and create script for the single-row Audience table.
 */
interface AudienceSchema {
    companion object {
        /**
         * Audience table name.
         */
        const val AUDIENCE_TABLE = "Audience"

        /**
         * Column names.
         */
        const val COLUMN_ID = "id"
        /**
         * Stored as the string from InAppAudienceUtils.audiencesToString, read back with
         * audiencesStringToArrayList.
         */
        const val COLUMN_AUDIENCES = "audiences"
        const val COLUMN_LAST_SYNC = "lastSync"

        /**
         * Creation script for creating the Audience table.
         */
        const val AUDIENCE_TABLE_CREATE = """
            CREATE TABLE IF NOT EXISTS
                $AUDIENCE_TABLE (
                    $COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT,
                    $COLUMN_AUDIENCES TEXT,
                    $COLUMN_LAST_SYNC TEXT
                )
            """

        /*
         * Array with the columns used in table Audience.
         */

        val AUDIENCE_COLUMNS = arrayOf(
            COLUMN_ID,
            COLUMN_AUDIENCES,
            COLUMN_LAST_SYNC
        )
    }
}
