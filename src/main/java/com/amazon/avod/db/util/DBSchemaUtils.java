package com.amazon.avod.db.util;

import com.amazon.avod.db.DBConstraint;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Builds SQL statements by plain string concatenation. Table names, column names, types, index
 * columns and default values go into the text exactly as given, so callers must pass ready-to-use
 * SQL fragments.
 */
public class DBSchemaUtils {

    /**
     * One stateless instance is shared by every call. It turns a map entry into a "name type"
     * column definition.
     */
    private static final Function<Map.Entry<String, String>, String> TABLE_COLUMNS_FUNCTION =
            new TableColumnsFunction();

    /**
     * Function to return a 'create index' statement. Top-level indices are limited to the index name,
     * table name, and the index columns.
     *
     * @param tableName the table name.
     * @param indexName the name to apply to the index.
     * @param indexColumns the index columns.
     * @return the 'create index' statement.
     */
    public static String createIndexStatement(final String tableName, final String indexName, final String indexColumns) {
        // indexColumns follows the table name with no separator, so it must carry its own
        // parenthesised list. For example, "(a, b)" gives "CREATE INDEX i ON t(a, b)".
        return "CREATE INDEX " + indexName + " ON " + tableName + indexColumns;
    }

    /**
     * Function to return a 'create table' statement for a set of table columns. Note that table constraints can not be
     * included in this statement with this function, use createTableStatement(String, Map<String, String>, ImmutableList<DBConstraint>)
     * to include constraints.  CreateTableStatements are defined here to ensure consistent patterns are used throughout the DB.
     *
     * @param tableName        is the name of the table to be created.
     * @param tableColumns     is a map of column names to column types.
     * @return the 'create table' statement.
     */
    public static String createTableStatement(final String tableName, final Map<String, String> tableColumns) {
        // Passes an empty constraint list, so nothing is appended after the column definitions.
        return createTableStatement(tableName, tableColumns, ImmutableList.<DBConstraint>of());
    }

    /**
     * Function to return a 'create table' statement for a set of table columns and constraints.
     * CreateTableStatements are defined here to ensure consistent patterns are used throughout the DB.
     *
     * @param tableName        is the name of the table to be created.
     * @param tableColumns     is a map of column names to column types.
     * @param constraints      is a list of the constraints applied to this table.
     * @return the 'create table' statement.
     */
    public static String createTableStatement(@Nonnull final String tableName, @Nonnull final Map<String, String> tableColumns,
            @Nonnull final ImmutableList<DBConstraint> constraints) {
        Preconditions.checkNotNull(tableName, "tableName");
        Preconditions.checkNotNull(tableColumns, "tableColumns");
        Preconditions.checkNotNull(constraints, "constraints");
        // This is a lazy view, so each entry is formatted only while joined below. Column order
        // follows the map's iteration order.
        final Collection<String> columnDefinitions = Collections2.transform(tableColumns.entrySet(),
                TABLE_COLUMNS_FUNCTION);
        final StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(tableName);
        builder.append(" (");
        // For example, {id: INTEGER, name: TEXT} gives "CREATE TABLE t (id INTEGER, name TEXT". An
        // empty map leaves the parentheses with no columns.
        Joiner.on(", ").appendTo(builder, columnDefinitions);
        for (final DBConstraint constraint : constraints) {
            // Each constraint goes after the columns, separated by " , ". With one constraint the
            // result ends "name TEXT , " plus that constraint's query and ")".
            builder.append(" , ");
            builder.append(constraint.toConstraintQuery());
        }
        builder.append(')');
        return builder.toString();
    }

    /**
     * Function to return an 'add column' statement.
     *
     * @param tableName           is the name of the table to add the column to.
     * @param newColumnName       is name of the column to be added.
     * @param newColumnDefinition defines the type of the column.
     * @return the 'add column' statement.
     */
    public static String addColumnStatement(final String tableName, final String newColumnName, final String newColumnDefinition) {
        return "ALTER TABLE " + tableName + " ADD COLUMN " + newColumnName + " " + newColumnDefinition;
    }


    /**
     * Function to return an 'add column' statement with default value.
     *
     * @param tableName           is the name of the table to add the column to.
     * @param newColumnName       is name of the column to be added.
     * @param newColumnDefinition defines the type of the column.
     * @param defaultValue        is the default value of the column
     * @return the 'add column' statement.
     */
    public static String addColumnStatement(final String tableName, final String newColumnName, final String newColumnDefinition,
                                            final String defaultValue) {
        // defaultValue is appended verbatim, so a text default must include its own SQL quotes.
        return addColumnStatement(tableName, newColumnName, newColumnDefinition) + " DEFAULT " + defaultValue;
    }

    /**
     * Function to return a set of 'drop column' statements. This requires the following steps:
     * <ul>
     *   <li>'create' a backup table without the column to drop</li>
     *   <li>copy the data from the 'to-be-dropped' table to the backup table</li>
     *   <li>drop the old table containing the extraneous column</li>
     *   <li>rename the backup table to the old table name</li>
     *   <li>recreate the indices on the renamed table</li>
     * </ul>
     *
     * @param tableName is the name of the table to drop the column from.
     * @param tableColumns is a map of {columns-name : column-type} that represents the columns to be kept
     * @param constraints ImmutableList of table constraints.
     * @param restoreColumns is a map of {index-name : columns} that represents the indices to recreate on the new table.
     * @return the 'drop column' statements defined.
     */
    @Nonnull
    public static ImmutableList<String> dropColumnStatements(@Nonnull final String tableName,
                                                             @Nonnull final ImmutableMap<String, String> tableColumns,
                                                             @Nonnull final ImmutableList<DBConstraint> constraints,
                                                             @Nonnull final ImmutableMap<String, String> restoreColumns) {
        // The backup name is derived by suffix, e.g. "items" becomes "items_backup". No other
        // table may already use that name, or the CREATE TABLE step meets an existing table.
        final String backupTable = tableName + "_backup";
        // Order matters: kept columns are copied into the backup before the original is dropped
        // and the backup renamed. deleteOriginal is false because the original table is dropped
        // right after anyway.
        final ImmutableList.Builder<String> collector =
                new ImmutableList.Builder<String>()
                        .addAll(createBackupTableStatements(tableName, backupTable, tableColumns, constraints, false))
                        .addAll(createRestoreTableStatements(tableName, backupTable, restoreColumns));
        return collector.build();
    }

    /**
     * Function to return the create statement for the backup table and dump of the data
     *
     * @param tableName      is the name of the table.
     * @param backupTable    is the name for the backup table.
     * @param tableColumns   is the map of {columns-name : column-type} that are copied to the backup table.
     * @param constraints    is the list of constraints applied to the backup table.
     * @param deleteOriginal denotes if the rows of the original table should be deleted after copy
     * @return the 'create backup table' statement.
     */
    @Nonnull
    public static ImmutableList<String> createBackupTableStatements(@Nonnull final String tableName,
                                                                    @Nonnull final String backupTable,
                                                                    @Nonnull final ImmutableMap<String, String> tableColumns,
                                                                    @Nonnull final ImmutableList<DBConstraint> constraints,
                                                                    final boolean deleteOriginal) {
        final ImmutableList.Builder<String> collector = ImmutableList.builder();
        collector.add(createTableStatement(backupTable, tableColumns, constraints));
        // The INSERT has no column list, so the backup columns are filled by position. Both the
        // backup's columns and this SELECT list come from tableColumns, which keeps them in the
        // same order.
        collector.add(String.format(Locale.US, "INSERT INTO %s SELECT %s FROM %s",
                backupTable, Joiner.on(", ").join(tableColumns.keySet()), tableName));
        // When set, the original keeps its schema but loses its rows, so the data lives only in
        // the backup until copied back.
        if (deleteOriginal) {
            collector.add("DELETE FROM " + tableName);
        }
        return collector.build();
    }

    /**
     * Function to return the table restore statements. The table is restored by deleting the original table,
     * renaming the backup table to the original table name, and finally recreating all necessary indices.
     *
     * @param tableName is the name of the table.
     * @param backupTable is the name of the backup table to be restored.
     * @param restoreColumns is a map of {index-name : columns} that represents the indices to recreate on the new table.
     * @return the table restore statements.
     */
    @Nonnull
    public static ImmutableList<String> createRestoreTableStatements(@Nonnull final String tableName,
                                                                     @Nonnull final String backupTable,
                                                                     @Nonnull final ImmutableMap<String, String> restoreColumns) {
        final ImmutableList.Builder<String> collector = ImmutableList.builder();
        // The original must be gone before the rename can take its name. Its indices go with it,
        // which is why they are recreated below.
        collector.add("DROP TABLE " + tableName);
        collector.add(String.format(Locale.US, "ALTER TABLE %s RENAME TO %s", backupTable, tableName));
        // Each entry becomes "CREATE INDEX key ON table" plus the value. An empty map recreates no
        // indices.
        for (final Map.Entry<String, String> index : restoreColumns.entrySet()) {
            collector.add(createIndexStatement(tableName, index.getKey(), index.getValue()));
        }
        return collector.build();
    }

    /**
     * Function to return table restore statements that utilize a backup table for the data restore.
     * In order to restore data, we must first delete everything in the original table and restore
     * from the backup table. Then the backup table is deleted.
     *
     * @param tableName is the name of the table.
     * @param backupTable is the name of the backup table.
     * @param restoreColumns is a map whose keys are the columns copied from the backup table.
     * @return the restore data statements.
     */
    @Nonnull
    public static ImmutableList<String> createRestoreDataStatements(@Nonnull final String tableName,
                                                                    @Nonnull final String backupTable,
                                                                    @Nonnull final ImmutableMap<String, String> restoreColumns) {
        final ImmutableList.Builder<String> collector = ImmutableList.builder();
        // Existing rows are cleared first so the copy below does not add to them.
        collector.add("DELETE FROM " + tableName);
        // There is no column list here either, so the restoreColumns keys must match the target
        // table's columns in count and order.
        collector.add(String.format(Locale.US, "INSERT INTO %s SELECT %s FROM %s",
                tableName, Joiner.on(", ").join(restoreColumns.keySet()), backupTable));
        // The backup is dropped only after its rows have been copied back.
        collector.add("DROP TABLE " + backupTable);
        return collector.build();
    }

    /**
     * A {@link Function} to create table column statements from a {@link Map}.
     */
    private static class TableColumnsFunction implements Function<Map.Entry<String, String>, String> {

        /**
         * {@inheritDoc}.
         */
        @Override
        public String apply(@Nonnull final Map.Entry<String, String> entry) {
            // For example, ("id", "INTEGER PRIMARY KEY") gives "id INTEGER PRIMARY KEY".
            return entry.getKey() + " " + entry.getValue();
        }
    }

}
