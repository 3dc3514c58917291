/*
 * Says whether downloaded content is stored one fragment per file or as a single file. toString
 * gives the persisted name, and fromString maps it back. fromString also accepts the constant's
 * own name, and falls back to FRAGMENTED for anything it does not know.
 */
package com.amazon.avod.content;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * How downloaded content is stored: one file per fragment, or a single file for the whole content (DASH only).
 * Persisted by its {@link #toString()} value and read back with {@link #fromString(String)}.
 */
public enum DownloadStoreType {
    /**
     * The first argument is the persisted value returned by toString; the second is a short label
     * used only in logs.
     */
    FRAGMENTED("fragmented", "Frag"),
    SINGLE_FILE("singleFile", "Single");

    private final String mPersistenceName;
    private final String mShortName;

    DownloadStoreType(@Nonnull final String persistenceName, @Nonnull final String shortName) {
        mPersistenceName = persistenceName;
        mShortName = shortName;
    }

    /**
     * @return A short name for logs.
     */
    @Nonnull
    public String getShortName() {
        return mShortName;
    }

    /**
     * The counterpart of {@link #toString()}. Downloads persisted before the store type was recorded have no value
     * and were stored fragmented.
     */
    @Nonnull
    public static DownloadStoreType fromString(@Nullable final String value) {
        for (final DownloadStoreType type : values()) {
            // Matches either the persisted name or the constant name, ignoring case, so
            // "singlefile" and "SINGLE_FILE" both give SINGLE_FILE; a null value never matches,
            // because equalsIgnoreCase(null) is false.
            if (type.mPersistenceName.equalsIgnoreCase(value) || type.name().equalsIgnoreCase(value)) {
                return type;
            }
        }
        // Null, empty and unknown values all fall back here instead of throwing.
        return FRAGMENTED;
    }

    @Override
    public String toString() {
        return mPersistenceName;
    }
}
