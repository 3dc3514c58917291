/*
 * Persists analyze requests as rows of a SQLite report table and lets callers list them, delete
 * them by report id, or clear them. Each request is serialized to JSON with its Generator and
 * stored beside its report id, SDK version and the insertion time. initialize must be called first
 * to set both lateinit connections from the helper. Every public method takes the injected lock,
 * write for changes and read for the select, and turns a SQLiteFullException into a logged default
 * result: false, an empty list, or 0.
 */
package com.amazon.avod.sonarclientsdk.database

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteFullException

import com.amazon.avod.sonarclientsdk.database.report.SonarReportRecord
import com.amazon.avod.sonarclientsdk.database.report.SonarReportsTable
import com.amazon.avod.util.DLog
import com.amazon.pvsonaractionservice.AnalyzeRequest
import com.fasterxml.jackson.core.JsonFactory
import com.google.common.base.Joiner
import com.google.common.base.Preconditions
import com.google.common.base.Strings
import com.google.common.collect.Lists

import java.io.StringWriter
import java.util.Locale
import java.util.concurrent.locks.ReadWriteLock

import javax.annotation.Nonnull
import javax.inject.Inject

class SqlLiteSonarReporterDAO @Inject
internal constructor(private val dbLock: ReadWriteLock) : SonarReporterDAO {
    private lateinit var mReadableConnection: SQLiteDatabase
    private lateinit var mWritableConnection: SQLiteDatabase
    private val sonarReportsTable: SonarReportsTable
    init {
        this.sonarReportsTable = SonarReportsTable()
    }

    internal fun initialize(sonarDatabaseHelper: SonarDatabaseHelper) {
        mReadableConnection = sonarDatabaseHelper.readableDatabase
        mWritableConnection = sonarDatabaseHelper.writableDatabase
    }

    override fun insertReport(record: AnalyzeRequest): Boolean {
        dbLock.writeLock().lock()
        try {
            //
            // Putting new analyze request into the database
            //
            val values = ContentValues()
            values.put("reportId", record.reportId.get())
            // The timestamp is the local clock in milliseconds at insert time, not a value taken
            // from the request.
            values.put("timestamp", System.currentTimeMillis())
            values.put("sdkVersion", record.sdkVersion)
            values.put("report", createReportBody(record))
            mWritableConnection.insert(sonarReportsTable.tableName, null, values)
            return true
        } catch (e: SQLiteFullException) {
            handleFatalDatabaseErrors(e)
        } finally {
            dbLock.writeLock().unlock()
        }
        return false
    }

    override fun readReports(): List<SonarReportRecord> {
        dbLock.readLock().lock()
        try {
            // Column order here must match the indices 0 to 3 that readReportListFromCursor reads.
            val query = String.format(
                Locale.ENGLISH,
                "SELECT %s FROM %s",
                Joiner.on(",").join(
                    "reportId",
                    "sdkVersion",
                    "timestamp",
                    "report"
                ),
                sonarReportsTable.tableName
            )

            try {
                mReadableConnection.rawQuery(query, null).use { cursor -> return readReportListFromCursor(cursor) }
            } catch (e: SQLiteFullException) {
                handleFatalDatabaseErrors(e)
            }

        } finally {
            dbLock.readLock().unlock()
        }
        // Reached only when the query threw SQLiteFullException; an empty table instead returns an
        // empty list from the cursor loop.
        return Lists.newArrayList()
    }

    override fun removeReports(@Nonnull reportIds: List<String>): Int {
        // An empty list fails here with IllegalArgumentException before the lock is taken.
        Preconditions.checkArgument(!reportIds.isEmpty(), "reportIds must have at least one element")
        dbLock.writeLock().lock()
        try {
            var removedCount = 0
            // Chunks of at most 100 ids keep each DELETE within a bounded number of bound
            // parameters. For example, 250 ids run three deletes of 100, 100 and 50, and their
            // counts are summed. A SQLiteFullException in any chunk makes the method return 0,
            // whatever earlier chunks removed.
            for (partitionedReports in Lists.partition(reportIds, sqliteMaxVariableCount)) {
                removedCount += removeInternal(partitionedReports)
            }
            return removedCount
        } catch (e: SQLiteFullException) {
            handleFatalDatabaseErrors(e)
        } finally {
            dbLock.writeLock().unlock()
        }
        return 0
    }

    override fun clear(): Int {
        dbLock.writeLock().lock()
        try {
            // With a null where clause, delete removes every row and returns how many rows it
            // removed.
            return mWritableConnection.delete(sonarReportsTable.tableName, null, null)
        } catch (e: SQLiteFullException) {
            handleFatalDatabaseErrors(e)
        } finally {
            dbLock.writeLock().unlock()
        }

        return 0
    }

    @Nonnull
    private fun readReportListFromCursor(@Nonnull cursor: Cursor): List<SonarReportRecord> {
        val reportList = Lists.newArrayList<SonarReportRecord>()
        // moveToNext starts before the first row, so the loop visits each row once and an empty
        // cursor gives an empty list.
        while (cursor.moveToNext()) {
            val reportId = cursor.getString(0)
            val sdkVersion = cursor.getString(1)
            val timestamp = cursor.getLong(2)
            val report = cursor.getString(3)

            reportList.add(SonarReportRecord(reportId, sdkVersion, timestamp, report))
        }
        return reportList
    }

    private fun removeInternal(@Nonnull reportIds: List<String>): Int {
        Preconditions.checkArgument(!reportIds.isEmpty(), "reportIds must have at least one element")
        // Builds one placeholder per id: for 3 ids the clause is reportId IN (?,?,?), with the
        // first ? written literally and two more from the repeat.
        val whereClause = String.format(
            Locale.ENGLISH,
            "%s IN (?%s)",
            "reportId",
            Strings.repeat(",?", reportIds.size - 1)
        )

        val whereArgs = Array<String>(reportIds.size) { i -> reportIds[i].toString() }

        return mWritableConnection.delete(sonarReportsTable.tableName, whereClause, whereArgs)

    }

    private fun handleFatalDatabaseErrors(e: SQLiteFullException) {
        DLog.exceptionf(e, "Swallowing SQLiteFullException")
    }

    private fun createReportBody(analyzeRequest: AnalyzeRequest): String {
        val stringWriter = StringWriter()
        val jGen = JsonFactory().createJsonGenerator(stringWriter)
        val analyzeRequestGenerator = AnalyzeRequest.Generator()
        analyzeRequestGenerator.generate(analyzeRequest, jGen)
        jGen.close()
        return stringWriter.toString()
    }

    companion object {
        private const val sqliteMaxVariableCount = 100
    }
}
