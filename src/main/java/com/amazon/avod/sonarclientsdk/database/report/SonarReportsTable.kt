/*
 * Describes the table of stored reports through DBTable, in the same way as the feedback table.
 * Each row has a required report id, timestamp and report text, plus an SDK version that may be
 * left out. Its column and index maps are fixed for each instance, and it has no constraints and
 * no cleanup clause.
 */
package com.amazon.avod.sonarclientsdk.database.report

import com.amazon.avod.db.DBConstraint
import com.amazon.avod.db.DBTable
import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap

class SonarReportsTable : DBTable {

    /**
     * sdkVersion is the only column without NOT NULL, so a row may be stored without it.
     */
    private val mColumns: ImmutableMap<String, String> =
            ImmutableMap.builder<String, String>()
                    .put(REPORT_ID, "TEXT NOT NULL")
                    .put(SDK_VERSION, "TEXT")
                    .put(TIMESTAMP, "INTEGER NOT NULL")
                    .put(REPORT, "TEXT NOT NULL")
                    .build()

    /**
     * These are two separate single-column indexes, one on reportId and one on timestamp, rather
     * than one index over both columns.
     */
    private val mIndexes: ImmutableMap<String, String> =
            ImmutableMap.builder<String, String>()
                    .put(REPORT_ID, "(reportId)")
                    .put(TIMESTAMP, "(timestamp)")
                    .build()

    override fun getTableName(): String {
        return TABLE_NAME
    }

    override fun getColumns(): ImmutableMap<String, String> {
        return mColumns
    }

    override fun getIndexes(): ImmutableMap<String, String> {
        return mIndexes
    }

    override fun getConstraints(): ImmutableList<DBConstraint> {
        return ImmutableList.of()
    }

    override fun getCleanUpWhereClause(): String? {
        return null
    }

    companion object {
        const val TABLE_NAME = "sonar_report"
        const val REPORT_ID = "reportId"
        const val SDK_VERSION = "sdkVersion"
        const val TIMESTAMP = "timestamp"
        const val REPORT = "report"
    }
}
