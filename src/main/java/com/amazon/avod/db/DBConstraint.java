package com.amazon.avod.db;

import javax.annotation.Nonnull;

/**
 * Denotes a constraint to place on a database table.
 */
public interface DBConstraint {

    /**
     * @return a query which may be used to fully construct the constraint.
     */
    @Nonnull
    String toConstraintQuery();
}
