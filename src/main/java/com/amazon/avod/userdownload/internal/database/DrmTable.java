package com.amazon.avod.userdownload.internal.database;

import com.amazon.avod.db.DBConstraint;
import com.amazon.avod.db.DBTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

/**
 * This is the DB table class that stores DRM metadata.
 *
 * NOTE: Care must be taken any time a change is made to this table creation
 * statement.  We need to ensure that the {@link PlaybackDownloadsDatabase#DATABASE_VERSION}
 * integer is changed as well as add a new DB upgrade class for the new table
 * state.
 */
public class DrmTable implements DBTable {

    public static final String TABLE_NAME = "drm";

    /**
     * Built once when the class loads, for the current DATABASE_VERSION, so the table always
     * describes the newest schema. Older layouts come only from calling getColumnsForVersion
     * directly.
     */
    private static final ImmutableMap<String, String> COLUMNS = getColumnsForVersion(
            PlaybackDownloadsDatabase.DATABASE_VERSION);

    private static final ImmutableMap<String, String> INDICES = getIndexesForVersion(
            PlaybackDownloadsDatabase.DATABASE_VERSION);

    private static final ImmutableList<DBConstraint> CONSTRAINTS = getConstraintsForVersion(
            PlaybackDownloadsDatabase.DATABASE_VERSION);

    /**
     * Extends the newest versioned holder so every column name is reachable through inheritance.
     * When a version adds a column, point this at the new holder.
     */
    public static class ColumnNames extends ColumnNames_V22 {}

    /**
     * VERSION|COLUMN UPDATES
     * 1  * Base schema version
     * 8  * Add offline Keyid column
     * 10 * Add drm scheme
     * 11 * Renderer scheme
     * 19 * Adding error code
     * 22 * Adding last refresh date
     */
    public static ImmutableMap<String, String> getColumnsForVersion(final int version) {

        // Version 1 columns, present at every version. drm_asset_id is the primary key, and the
        // playback_download foreign key names this table.
        ImmutableMap.Builder<String, String> builder = new ImmutableMap.Builder<String, String>()
                .put(ColumnNames_V1.DRM_ASSET_ID, "TEXT PRIMARY KEY")
                .put(ColumnNames_V1.LICENSE_TYPE, "TEXT")
                .put(ColumnNames_V1.EXPIRY_TIME, "INTEGER")
                .put(ColumnNames_V1.VIEWING_PERIOD_HOURS, "INTEGER");

        // Version 7 falls into default but passes no check below, so it also gets only the base
        // columns. Each check is a strict greater-than on the version just before the one that
        // added the column, so version 9 gets the base columns plus offline_keyid.
        switch (version) {

        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            // only the base columns
            break;

        default:

            if (version > 7) {
                // Put order sets column order, and ImmutableMap's build() throws on a duplicate
                // key, so each column must be added by exactly one branch.
                builder.put(ColumnNames_V8.OFFLINE_KEYID, "TEXT");
            }

            if (version > 9) {
                builder.put(ColumnNames_V10.DRM_SCHEME, "TEXT");
            }

            if (version > 10) {
                builder.put(ColumnNames_V11.RENDERER_SCHEME, "TEXT");
            }

            if (version > 18) {
                builder.put(ColumnNames_V19.ERROR_CODE, "TEXT");
            }

            if (version > 21) {
                // The default of 0 lets rows that never set a refresh time satisfy NOT NULL.
                // SQLite also refuses to add a NOT NULL column without a non-null default.
                builder.put(ColumnNames_V22.LAST_REFRESH_TIME_SEC, "INTEGER NOT NULL DEFAULT 0");
            }
        }

        return builder.build();
    }

    private static class ColumnNames_V1 {
        //This is the DRM asset id
        public static final String DRM_ASSET_ID = "drm_asset_id";

        public static final String LICENSE_TYPE = "type";

        public static final String EXPIRY_TIME = "expiry";

        public static final String VIEWING_PERIOD_HOURS = "view_hours";
    }

    private static class ColumnNames_V8 extends ColumnNames_V1 {
        //This is the keyid associated with the offline DRM session this asset id is tied to.
        public static final String OFFLINE_KEYID = "offline_keyid";
    }

    private static class ColumnNames_V10 extends ColumnNames_V8 {
        //This is the scheme ID
        public static final String DRM_SCHEME = "drm_scheme";
    }

    private static class ColumnNames_V11 extends ColumnNames_V10 {
        //This is the renderer scheme
        public static final String RENDERER_SCHEME = "renderer_scheme";
    }

    private static class ColumnNames_V19 extends ColumnNames_V11 {
        //This is the error code
        public static final String ERROR_CODE = "error_code";
    }

    private static class ColumnNames_V22 extends ColumnNames_V19 {
        //This is the time in seconds of the offline DRM refresh
        public static final String LAST_REFRESH_TIME_SEC = "last_refresh_sec";
    }

    private static class IndexNames extends IndexNames_V1 {}

    private static class IndexNames_V1 {}

    /*
     * The indexes and constraints do not currently have any versioned states.
     */

    public static ImmutableMap<String, String> getIndexesForVersion(final int version) {
        // No indexes exist at any version. The version argument is ignored and an empty map is
        // returned.
        final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        return builder.build();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public ImmutableMap<String, String> getColumns() {
        return COLUMNS;
    }

    @Override
    public ImmutableMap<String, String> getIndexes() {
        return INDICES;
    }

    private static class Constraints extends Constraints_V1 {}

    private static class Constraints_V1 {
        //there are no constraints in this table
    }

    public static ImmutableList<DBConstraint> getConstraintsForVersion(final int version) {
        // No constraints exist at any version, so the list is always empty.
        final ImmutableList.Builder<DBConstraint> builder = ImmutableList.builder();
        return builder.build();
    }

    @Override
    public ImmutableList<DBConstraint> getConstraints() {
        return CONSTRAINTS;
    }

    @Override
    public String getCleanUpWhereClause() {
        return null;
    }
}
