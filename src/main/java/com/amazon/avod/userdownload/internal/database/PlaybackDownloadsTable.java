/*
 * Describes the schema of the playback download table, which keys each row by offer ASIN, for the
 * current database version. The schema has its columns, one index on the ASIN and a foreign key
 * tying drm_asset_id to the DRM table. Columns, indexes and constraints are built once into static
 * fields from PlaybackDownloadsDatabase.DATABASE_VERSION, and the DBTable getters return those
 * cached values. The ColumnNames_Vn classes inherit from one another, so the public ColumnNames
 * exposes every column name up to version 30.
 */
package com.amazon.avod.userdownload.internal.database;

import com.amazon.avod.db.DBConstraint;
import com.amazon.avod.db.DBTable;
import com.amazon.avod.db.ForeignKeyConstraint;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Locale;

/**
 * This is the DB table class that stores download data for the Playback Downloads system.
 *
 * NOTE: Care must be taken any time a change is made to this table creation
 * statement.  We need to ensure that the {@link PlaybackDownloadsDatabase#DATABASE_VERSION}
 * integer is changed as well as add a new DB upgrade class for the new table
 * state.
 */
public class PlaybackDownloadsTable implements DBTable {

    public static final String TABLE_NAME = "playback_download";

    /**
     * Built when the class loads. With DATABASE_VERSION at 34, every version check below passes,
     * so the map holds the 20 base columns plus 3 later ones, 23 in all.
     */
    private static final ImmutableMap<String, String> COLUMNS = getColumnsForVersion(
            PlaybackDownloadsDatabase.DATABASE_VERSION);

    private static final ImmutableMap<String, String> INDICES = getIndexesForVersion(
            PlaybackDownloadsDatabase.DATABASE_VERSION);

    private static final ImmutableList<DBConstraint> CONSTRAINTS = getConstraintsForVersion(
            PlaybackDownloadsDatabase.DATABASE_VERSION);

    /**
     * This public alias must extend the newest versioned class, or callers will not see columns
     * added in later versions.
     */
    public static class ColumnNames extends ColumnNames_V30 {}

    /**
     * Column versions, whenever a version number not mentioned below is required, its schema is exactly the same as previous version
     * VERSION|COLUMN UPDATES
     * 27   * Base column set
     * 28   * Add is_ready_to_watch column
     * 29   * Add actual_runtime_ms column
     * 30   * Add cuepoint_playlist column
     */
    public static ImmutableMap<String, String> getColumnsForVersion(final int version) {

        // Keys are column names and values are SQL type and constraint fragments. ImmutableMap
        // keeps insertion order, so later columns are appended after the base set, and a duplicate
        // key would make build() throw IllegalArgumentException.
        ImmutableMap.Builder<String, String> builder = new ImmutableMap.Builder<String, String>()
                .put(ColumnNames_V27.ASIN, "TEXT PRIMARY KEY")
                .put(ColumnNames_V27.DOWNLOAD_STATE, "TEXT not null")
                .put(ColumnNames_V27.DOWNLOAD_ERROR_CODE, "TEXT")
                .put(ColumnNames_V27.DOWNLOAD_SESSION_ID, "TEXT")
                .put(ColumnNames_V27.MEDIA_QUALITY, "TEXT not null")
                .put(ColumnNames_V27.AUDIO_FORMAT, "TEXT not null")
                .put(ColumnNames_V27.AUDIO_TRACK_IDS, "TEXT not null")
                .put(ColumnNames_V27.STORAGE_PATH_TYPE, "TEXT not null")
                .put(ColumnNames_V27.STORAGE_PATH, "TEXT not null")
                .put(ColumnNames_V27.FILE_SIZE_BYTES, "INTEGER not null")
                .put(ColumnNames_V27.PERCENT, "INTEGER not null")
                .put(ColumnNames_V27.DOWNLOAD_MANIFEST_URL, "TEXT")
                .put(ColumnNames_V27.DRM_ASSET_ID, "TEXT")
                .put(ColumnNames_V27.AUDIO_TRACK_METADATA_JSON, "TEXT")
                .put(ColumnNames_V27.DOWNLOAD_STORE_TYPE, "TEXT not null DEFAULT ''")
                .put(ColumnNames_V27.RELATIVE_STORAGE_PATH, "TEXT")
                .put(ColumnNames_V27.SESSION_CONTEXT_ID, "TEXT NOT NULL DEFAULT ''")
                .put(ColumnNames_V27.PLAYER_SDK_PLAYBACK_TOKEN_ID, "TEXT")
                .put(ColumnNames_V27.PLAYER_SDK_AUDIO_STREAM_MATCHERS_ID, "TEXT")
                .put(ColumnNames_V27.PLAYER_SDK_TIMED_TEXT_STREAM_MATCHERS_ID, "TEXT");

        // The checks use >=, so any version with no entry of its own inherits the previous schema.
        // For example, version 29 yields 22 columns (base plus is_ready_to_watch and
        // actual_runtime_ms), versions 31 to 34 match version 30, and a version below 28 gets only
        // the base set.
        if(version >= 28) {
            // The default of 0 lets rows written without this value satisfy the NOT NULL rule.
            builder.put(ColumnNames_V28.PROGRESS_MILESTONE, "INTEGER NOT NULL DEFAULT 0");
        }

        if(version >= 29) {
            // Nullable, so rows without a runtime hold null. The name and type match what the
            // 28-to-29 upgrade action adds to existing databases.
            builder.put(ColumnNames_V29.ACTUAL_RUNTIME_MS, "INTEGER");
        }

        if(version >= 30) {
            // The name and type match what the 29-to-30 upgrade action adds.
            builder.put(ColumnNames_V30.CUEPOINT_PLAYLIST, "TEXT");
        }

        return builder.build();
    }

    /**
     * Several constant names differ from the stored strings (ASIN is offer_asin,
     * DOWNLOAD_SESSION_ID is qos_session_id, PERCENT is percent_downloaded). SQL should use the
     * constants, and these strings must keep matching the columns already present in existing
     * databases.
     */
    private static class ColumnNames_V27 {
        public static final String ASIN = "offer_asin";

        public static final String DOWNLOAD_STATE = "download_state";

        public static final String DOWNLOAD_ERROR_CODE = "download_error_code";

        public static final String DOWNLOAD_SESSION_ID = "qos_session_id";

        public static final String MEDIA_QUALITY = "media_quality";

        public static final String AUDIO_FORMAT = "audio_format";

        public static final String AUDIO_TRACK_IDS = "audio_track_ids";

        public static final String STORAGE_PATH_TYPE = "storage_path_type";

        public static final String STORAGE_PATH = "storage_path";

        public static final String FILE_SIZE_BYTES = "file_size_kb";

        public static final String PERCENT = "percent_downloaded";

        public static final String DOWNLOAD_MANIFEST_URL = "manifest_url";

        public static final String DRM_ASSET_ID = "drm_asset_id";

        public static final String AUDIO_TRACK_METADATA_JSON = "audio_track_metadata_json";

        public static final String DOWNLOAD_STORE_TYPE = "download_store_type";

        public static final String RELATIVE_STORAGE_PATH = "relative_storage_path";

        public static final String SESSION_CONTEXT_ID = "session_context";

        public static final String PLAYER_SDK_PLAYBACK_TOKEN_ID = "player_sdk_playback_token_id";

        public static final String PLAYER_SDK_AUDIO_STREAM_MATCHERS_ID = "player_sdk_audio_stream_matchers_id";

        public static final String PLAYER_SDK_TIMED_TEXT_STREAM_MATCHERS_ID = "player_sdk_timed_text_stream_matchers_id";
    }

    private static class ColumnNames_V28 extends ColumnNames_V27 {
        /**
         * Marks whether or not a download is ready to watch.
         */
        public static final String PROGRESS_MILESTONE = "is_ready_to_watch";
    }

    private static class ColumnNames_V29 extends ColumnNames_V28 {
        /**
         * Contains download_resource runtime in milliseconds.
         */
        public static final String ACTUAL_RUNTIME_MS = "actual_runtime_ms";
    }

    private static class ColumnNames_V30 extends ColumnNames_V29 {
      /**
        * Contains the cuepoint playlist of the download.
        */
        public static final String CUEPOINT_PLAYLIST = "cuepoint_playlist";
    }

    private static class IndexNames extends IndexNames_V1 {}

    private static class IndexNames_V1 {

        public static final String ASIN = "playback_downloads_asin_index";
    }

    public static ImmutableMap<String, String> getIndexesForVersion(final int version) {
        final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
        // Produces the single entry playback_downloads_asin_index mapped to "(offer_asin)".
        // Locale.US keeps the formatting independent of the device locale.
        builder.put(IndexNames.ASIN, String.format(Locale.US, "(%s)", ColumnNames.ASIN));
        return builder.build();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Returns the schema for the current DATABASE_VERSION only; getColumnsForVersion gives the
     * columns of an older version.
     */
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
        /**
         * Points drm_asset_id at the drm table. PlaybackDownloadsDatabase adds the DRM table
         * before this one, so the referenced table is registered first.
         */
        public static final DBConstraint DRM_FOREIGN_KEY = new ForeignKeyConstraint(
                ColumnNames_V27.DRM_ASSET_ID, DrmTable.TABLE_NAME);
    }

    public static ImmutableList<DBConstraint> getConstraintsForVersion(final int version) {
        final ImmutableList.Builder<DBConstraint> builder = ImmutableList.builder();
        // This foreign key is the table's only constraint, and the list is the same for any
        // version passed in.
        builder.add(Constraints.DRM_FOREIGN_KEY);
        return builder.build();
    }

    @Override
    public ImmutableList<DBConstraint> getConstraints() {
        return CONSTRAINTS;
    }

    /**
     * Supplies no clean-up condition for this table.
     */
    @Override
    public String getCleanUpWhereClause() {
        return null;
    }
}
