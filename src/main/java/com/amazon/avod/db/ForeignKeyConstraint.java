package com.amazon.avod.db;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Constraint stating that its owning table includes a foreign key, where the value of column {@link #mColumn} is
 * constrained to values existing in column {@link #mChildTableColumn} of table {@link #mChildTable}.
 */
public class ForeignKeyConstraint implements DBConstraint {
    /**
     * Despite the name, this is the table being referenced.
     */
    private final String mChildTable;
    private final Optional<String> mChildTableColumn;
    private final String mColumn;

    /**
     * Constructs a new {@link ForeignKeyConstraint}, where the referenced column is specified.
     *
     * @param column of the table being constructed that will be restricted to values from the child-table column.
     * @param childTable name of the child table, which will contain the specified child-table column.
     * @param childTableColumn name of the column in the child table that contains the values {@code column} must be
     *     restricted to.
     */
    public ForeignKeyConstraint(@Nonnull final String column,
                                @Nonnull final String childTable,
                                @Nonnull final String childTableColumn) {
        mColumn = Preconditions.checkNotNull(column, "column");
        mChildTable = Preconditions.checkNotNull(childTable, "childTable");
        mChildTableColumn = Optional.of(Preconditions.checkNotNull(childTableColumn, "childTableColumn"));
    }

    /**
     * Constructs a new {@link ForeignKeyConstraint}, assuming the primary key of the child table is utilized.
     *
     * @param column of the table being constructed that will be restricted to values from the child table.
     * @param childTable name of the child table, whose primary key {@code column} will reference.
     */
    public ForeignKeyConstraint(@Nonnull final String column,
                                @Nonnull final String childTable) {
        mColumn = Preconditions.checkNotNull(column, "column");
        mChildTable = Preconditions.checkNotNull(childTable, "childTable");
        // Absent makes the clause name only the table, so SQLite uses that table's primary key.
        mChildTableColumn = Optional.absent();
    }

    @Override
    public String toConstraintQuery() {
        // Locale.US keeps the SQL independent of the device locale. For example, ("a", "t", "id")
        // gives "FOREIGN KEY (a) REFERENCES t(id)", and ("a", "t") gives "FOREIGN KEY (a)
        // REFERENCES t".
        final String childTableClause = mChildTableColumn.isPresent()
                ? String.format(Locale.US, "%s(%s)", mChildTable, mChildTableColumn.get())
                : mChildTable;
        return String.format(Locale.US, "FOREIGN KEY (%s) REFERENCES %s", mColumn, childTableClause);
    }
}
