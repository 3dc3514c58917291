package com.amazon.avod.db;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Schema of one table of a database built by {@link DBOpenHelper}.
 */
public interface DBTable {
    /**
     * @return the table's name
     */
    @Nonnull
    String getTableName();

    /**
     * @return column names to their SQL type and constraints
     */
    @Nonnull
    ImmutableMap<String, String> getColumns();

    /**
     * @return index names to the columns they index
     */
    @Nonnull
    ImmutableMap<String, String> getIndexes();

    /**
     * @return the table constraints
     */
    @Nonnull
    ImmutableList<DBConstraint> getConstraints();

    /**
     * @return the WHERE clause selecting the rows removed when the database is cleaned up, or null
     *         to remove every row
     */
    @Nullable
    String getCleanUpWhereClause();
}
