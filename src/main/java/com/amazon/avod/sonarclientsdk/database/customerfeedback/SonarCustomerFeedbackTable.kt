/*
 * Describes a table of customer feedback, where each row holds required feedback text and a
 * required integer timestamp, through the DBTable interface. The column and index maps are built
 * once for each instance and returned unchanged on every call. No constraints and no cleanup
 * clause are supplied.
 */
package com.amazon.avod.sonarclientsdk.database.customerfeedback

import com.amazon.avod.db.DBConstraint
import com.amazon.avod.db.DBTable
import com.google.common.collect.ImmutableList
import com.google.common.collect.ImmutableMap

class SonarCustomerFeedbackTable : DBTable {

    private val mColumns: ImmutableMap<String, String> =
            ImmutableMap.builder<String, String>()
            .put(TIMESTAMP, "INTEGER NOT NULL")
            .put(CUSTOMER_FEEDBACK, "TEXT NOT NULL")
            .build()

    /**
     * The key reuses the TIMESTAMP constant, and the only indexed column is timestamp.
     */
    private val mIndexes: ImmutableMap<String, String> =
            ImmutableMap.builder<String, String>()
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

    /**
     * Null means this table offers no condition for removing old rows.
     */
    override fun getCleanUpWhereClause(): String? {
        return null
    }

    companion object {
        const val TABLE_NAME = "sonar_feedback"
        const val TIMESTAMP = "timestamp"
        const val CUSTOMER_FEEDBACK = "customerFeedback"
    }

}
