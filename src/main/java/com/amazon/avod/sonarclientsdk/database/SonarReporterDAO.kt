package com.amazon.avod.sonarclientsdk.database

import com.amazon.avod.sonarclientsdk.database.report.SonarReportRecord
import com.amazon.pvsonaractionservice.AnalyzeRequest

import javax.annotation.Nonnull

/**
 * Stores analyze requests until they are read for upload and then removed by reportId.
 */
interface SonarReporterDAO {
    /** Inserts the given analyze request into the database
     * @param record The analyze request to be stored.
     * @return True iff insertion was successful.
     */
    @Nonnull
    fun insertReport(@Nonnull record: AnalyzeRequest): Boolean

    /**
     * Reads all reports ready for upload from storage.
     * @return All reports stored in the database.
     */
    @Nonnull
    fun readReports(): List<SonarReportRecord>

    /**
     * Removes the given reportIds from the database
     * @param reportIds The reportIds to be removed
     * @return The number of reports actually removed.  This may be less than the size of reportIds
     */
    fun removeReports(@Nonnull reportIds: List<String>): Int

    /**
     * Clears the database
     * @return The number of rows that existed before the database was cleared
     */
    fun clear(): Int
}
