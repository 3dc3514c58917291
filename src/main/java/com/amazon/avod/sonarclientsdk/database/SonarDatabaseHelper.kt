/*
 * Opens the local SQLite database, version 2, which holds a report table and a customer feedback
 * table, and builds their schema. On a fresh install onCreate builds both tables in one
 * transaction. On an existing install below version 2, onUpgrade adds only the feedback table, so
 * both paths end with the same two tables. The DAO classes take their readable and writable
 * connections from this helper.
 */
package com.amazon.avod.sonarclientsdk.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.amazon.avod.util.DLog

internal class SonarDatabaseHelper(context: Context) : SQLiteOpenHelper(
    context,
    DATABASE_NAME,
    null,
    DATABASE_VERSION
) {
    private var instance: SonarDatabaseHelper? = null

    @Synchronized
    fun getInstance(context: Context): SonarDatabaseHelper {
        if (instance == null) {
            instance = SonarDatabaseHelper(context)
        }
        return instance!!
    }

    /**
     * Both statements run in one transaction: if the second throws, endTransaction runs without
     * setTransactionSuccessful, and the report table is rolled back too.
     */
    override fun onCreate(db: SQLiteDatabase) {
        val createTableStatement = getCreateReportTableSqlStatement()
        val createCustomerFeedbackTable = getCreateCustomerFeedbackTableSqlStatement()
        db.beginTransaction()
        try {
            db.execSQL(createTableStatement)
            DLog.logf(
                "Sonar Records table has been created with the create statement: $createTableStatement"
            )
            db.execSQL(createCustomerFeedbackTable)
            DLog.logf(
                "Sonar Customer Feedback table has been created with the create statement: $createCustomerFeedbackTable"
            )
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        when (oldVersion) {
            else -> {
                // For example, upgrading from version 1 to 2 runs this block once, and from 2
                // upward it does nothing. IF NOT EXISTS keeps it harmless if the table is already
                // there.
                if (oldVersion < 2) {
                    val createCustomerFeedbackTable = getCreateCustomerFeedbackTableSqlStatement()
                    db.beginTransaction()
                    try {
                        db.execSQL(createCustomerFeedbackTable)
                        DLog.logf(
                            "Sonar Customer Feedback table has been created with the create statement: $createCustomerFeedbackTable"
                        )
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                }
            }
        }
    }

    private fun getCreateReportTableSqlStatement(): String {
        return "CREATE TABLE IF NOT EXISTS sonar_report (reportId INTEGER, sdkVersion TEXT, timestamp INTEGER, report TEXT);"
    }

    private fun getCreateCustomerFeedbackTableSqlStatement(): String {
        return "CREATE TABLE IF NOT EXISTS sonar_feedback (timestamp INTEGER, customerFeedback TEXT);"
    }

    companion object {
        private const val DATABASE_NAME = "sonar_local_database"
        private const val DATABASE_VERSION = 2
    }
}
