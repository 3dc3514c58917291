/*
 * Reads a column of the cursor's current row by name, treating a missing column and an SQL NULL
 * alike: null for strings, 0 for numbers. All three readers go through getColumnIndex, which
 * checks the arguments and logs a warning for a missing column. The cursor must already be
 * positioned on a row, because the Cursor getters need one.
 */
package com.amazon.avod.util;

import android.database.Cursor;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reads columns of the current row of a {@link Cursor} by column name.
 */
public final class CursorUtils {
    private CursorUtils() {
    }

    /**
     * @return the value, or null when the column is missing or null
     */
    @Nullable
    public static String getStringFromCursor(@Nonnull final Cursor cursor, @Nonnull final String columnName) {
        final int index = getColumnIndex(cursor, columnName);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * @return the value, or 0 when the column is missing or null
     */
    public static long getLongFromCursor(@Nonnull final Cursor cursor, @Nonnull final String columnName) {
        final int index = getColumnIndex(cursor, columnName);
        // A stored 0 and a missing or NULL value both come back as 0, so callers cannot tell them
        // apart.
        return index < 0 || cursor.isNull(index) ? 0L : cursor.getLong(index);
    }

    /**
     * @return the value, or 0 when the column is missing or null
     */
    public static int getIntFromCursor(@Nonnull final Cursor cursor, @Nonnull final String columnName) {
        final int index = getColumnIndex(cursor, columnName);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    private static int getColumnIndex(@Nonnull final Cursor cursor, @Nonnull final String columnName) {
        Preconditions.checkNotNull(cursor, "cursor");
        Preconditions.checkNotNull(columnName, "columnName");
        // Cursor.getColumnIndex returns -1 for an unknown name. That index is passed back
        // unchanged, so each caller picks its own default.
        final int index = cursor.getColumnIndex(columnName);
        if (index < 0) {
            DLog.warnf("Column %s not found in cursor", columnName);
        }
        return index;
    }
}
