/*
 * Stores customer feedback as JSON text in a SQLite table and reads or clears it, guarding each
 * call with an injected read/write lock. initialize must run before any other method, since both
 * connections are lateinit and come from the helper. Inserts and deletes hold the write lock and
 * reads hold the read lock, so reads can overlap with each other but never with a write. Each
 * SQLiteFullException is logged and swallowed, and the method then reports failure through false
 * or null.
 */
package com.amazon.avod.sonarclientsdk.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteFullException

import com.amazon.avod.sonarclientsdk.database.customerfeedback.SonarCustomerFeedbackRecord
import com.amazon.avod.sonarclientsdk.database.customerfeedback.SonarCustomerFeedbackTable
import com.amazon.avod.util.DLog
import com.amazon.pvsonaractionservice.CustomerFeedback
import com.fasterxml.jackson.core.JsonFactory
import com.google.common.base.Joiner

import java.io.StringWriter
import java.util.concurrent.locks.ReadWriteLock

import javax.annotation.Nonnull
import javax.inject.Inject

class SqlLiteSonarCustomerFeedbackDAO @Inject
internal constructor(private val dbLock: ReadWriteLock) : SonarCustomerFeedbackDAO {
    private lateinit var mReadableConnection: SQLiteDatabase
    private lateinit var mWritableConnection: SQLiteDatabase
    private val sonarCustomerFeedbackTable: SonarCustomerFeedbackTable

    init {
        this.sonarCustomerFeedbackTable = SonarCustomerFeedbackTable()
    }

    internal fun initialize(sonarDatabaseHelper: SonarDatabaseHelper) {
        mReadableConnection = sonarDatabaseHelper.readableDatabase
        mWritableConnection = sonarDatabaseHelper.writableDatabase
    }

    override fun insertFeedback(customerFeedback: CustomerFeedback): Boolean {
        dbLock.writeLock().lock()
        try {
            val values = ContentValues()
            // The stored timestamp comes from the feedback object itself, not from the clock at
            // insert time.
            values.put("timestamp", customerFeedback.currentTimeUTC)
            values.put("customerFeedback", createCustomerFeedbackBody(customerFeedback))
            mWritableConnection.insert(sonarCustomerFeedbackTable.tableName, null, values)
            return true
        } catch (e: SQLiteFullException) {
            handleFatalDatabaseErrors(e)
        } finally {
            dbLock.writeLock().unlock()
        }
        return false
    }

    override fun readFeedback(): SonarCustomerFeedbackRecord? {
        dbLock.readLock().lock()
        try {
            // Only the first row is read, even if several feedback rows exist; the column order
            // here fixes the indices 0 and 1 used in readCustomerFeedbackFromCursor.
            val query = String.format(
                "SELECT %s FROM %s LIMIT 1",
                Joiner.on(",").join(
                    "timestamp",
                    "customerFeedback"
                ),
                sonarCustomerFeedbackTable.tableName
            )

            try {
                // use closes the cursor after the record is built, including when the return
                // leaves the block.
                mReadableConnection.rawQuery(query, null).use { cursor ->
                    return readCustomerFeedbackFromCursor(cursor)
                }
            } catch (e: SQLiteFullException) {
                handleFatalDatabaseErrors(e)
                return null
            }

        } finally {
            dbLock.readLock().unlock()
        }
    }

    override fun clearFeedback(): Boolean {
        dbLock.writeLock().lock()
        try {
            mWritableConnection.delete(sonarCustomerFeedbackTable.tableName, null, null)
            return true
        } catch (e: SQLiteFullException) {
            handleFatalDatabaseErrors(e)
        } finally {
            dbLock.writeLock().unlock()
        }
        return false
    }

    @Nonnull
    private fun readCustomerFeedbackFromCursor(@Nonnull cursor: Cursor): SonarCustomerFeedbackRecord? {
        // moveToFirst is false on an empty result, so an empty table yields null rather than an
        // exception.
        if (cursor.moveToFirst()) {
            val feedbackTimestamp = cursor.getLong(0)
            val customerFeedback = cursor.getString(1)

            return SonarCustomerFeedbackRecord(feedbackTimestamp, customerFeedback)
        } else {
            return null
        }
    }

    private fun handleFatalDatabaseErrors(e: SQLiteFullException) {
       DLog.exceptionf(e, "Swallowing SQLiteFullException")
    }

    private fun createCustomerFeedbackBody(customerFeedback: CustomerFeedback): String {
        val stWriter = StringWriter()
        val jGen = JsonFactory().createJsonGenerator(stWriter)
        val customerFeedbackGenerator = CustomerFeedback.Generator()
        customerFeedbackGenerator.generate(customerFeedback, jGen)
        // Closing the generator flushes its buffered output into the writer; reading the string
        // before this could return incomplete JSON.
        jGen.close()
        return stWriter.toString()
    }
}
