/*
 * Upgrade step that adds a TEXT column named sessionization to cached_content_table. The statement
 * comes from DBSchemaUtils, is logged, and is then run on the given database.
 */
package com.amazon.avod.media.contentcache.db

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.amazon.avod.db.util.DBSchemaUtils
import com.amazon.avod.upgrade.UpgradeAction
import com.amazon.avod.util.PlayerDLog

/**
 * Adds the sessionization column to the cached content table in the V25 upgrade.
 */
class CachedContentDatabaseUpgradeActionFrom24To25 : UpgradeAction<SQLiteDatabase?> {
    override fun applyUpgrade(instance: SQLiteDatabase?) {
        try {
            val statement = DBSchemaUtils.addColumnStatement(
                "cached_content_table",
                NEW_COLUMN,
                "TEXT"
            )
            PlayerDLog.logf("Executing SQL statement: %s", statement)
            // With a null database, execution is skipped without any error, although the statement
            // has already been logged.
            instance?.execSQL(statement)
        } catch (ex: SQLException) {
            PlayerDLog.exceptionf(ex, "Adding new v25 column: $NEW_COLUMN")
        }
    }

    override fun toString() = "${this.javaClass.simpleName}: adding column $NEW_COLUMN"

    companion object {
        private const val NEW_COLUMN = "sessionization"
    }
}
