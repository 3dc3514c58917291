package com.amazon.avod.db;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Used to define in a DBTable that a set of columns should be considered in uniqueness.
 * Rows that share the same values in those columns are treated as conflicting with one another,
 * and the conflict is resolved with the given conflict-resolution clause.
 */
public class UniquenessConstraint implements DBConstraint {
    private final ImmutableList<String> mColumns;
    private final String mOnConflict;

    /**
     * Creates a new UniquenessConstraint to use in a DBTable's constructor. Will ensure
     * uniqueness across all input columns using the provided {@code onConflict} argument.
     *
     * @param columns comprising what should be considered a uniqueness constraint for entries in the table
     * @param onConflict instruction for how to treat any conflicting values when inserting new rows into the table
     * @throws IllegalArgumentException if {@code columns} is empty
     */
    public UniquenessConstraint(@Nonnull final ImmutableList<String> columns,
                                @Nonnull final String onConflict) {
        mColumns = Preconditions.checkNotNull(columns, "columns");
        mOnConflict = Preconditions.checkNotNull(onConflict, "onConflict");
        // An empty list would produce "UNIQUE ()", which SQLite rejects.
        Preconditions.checkArgument(!columns.isEmpty(),
                "Must specify at least one column for uniqueness constraint");
    }

    @Override
    public String toConstraintQuery() {
        // Names and the clause are inserted verbatim. For example, [a, b] with REPLACE gives
        // "UNIQUE (a, b) ON CONFLICT REPLACE".
        return String.format(Locale.US, "UNIQUE (%s) ON CONFLICT %s", Joiner.on(", ").join(mColumns), mOnConflict);
    }

    /**
     * Values for the onConflict argument.
     */
    public static class ConflictResolution {
        public static final String REPLACE = "REPLACE";
    }
}
