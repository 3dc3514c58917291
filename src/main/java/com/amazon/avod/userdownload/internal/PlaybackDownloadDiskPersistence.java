/*
 * Stores downloads and their DRM license data in two SQLite tables, playback_download and drm, and
 * rebuilds them into a PlaybackDownloadMemoryCache on read. initialize must run first: it
 * completes an initialization latch that readAll, upsert and delete check, then in one transaction
 * drops rows in the Deleted state and DRM rows that no download references, and then optionally
 * compares the table's columns against the version 34 schema. Writes use SQLite insert-or-replace
 * inside a transaction, and upsert writes the DRM row before the download row, so a failure in
 * either rolls both back. Reads load the whole drm table into a map keyed by DRM asset id, then
 * attach each download's entry by that id. Failures are logged and sent to the event reporter
 * along with the affected download.
 */
package com.amazon.avod.userdownload.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.content.DownloadStoreType;
import com.amazon.avod.content.urlvending.AudioTrackMetadata;
import com.amazon.avod.content.urlvending.CuepointPlaylistInfo;
import com.amazon.avod.db.DBOpenHelperSupplier;
import com.amazon.avod.db.DBUtils;
import com.amazon.avod.drm.db.DrmRecord;
import com.amazon.avod.drm.db.DrmStoredRights;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.download.error.DownloadExecutionErrorCode;
import com.amazon.avod.media.download.internal.PlaybackDownloadConfig;
import com.amazon.avod.media.download.internal.db.DownloadErrorUtils;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.playback.reporting.insights.PlaybackInsightsLogType;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;
import com.amazon.avod.userdownload.PlaybackDownload;
import com.amazon.avod.userdownload.PlaybackDownloadEventReporter;
import com.amazon.avod.userdownload.ProgressMilestone;
import com.amazon.avod.userdownload.UserDownloadLocation;
import com.amazon.avod.userdownload.UserDownloadState;
import com.amazon.avod.userdownload.internal.database.PlaybackDownloadsDatabase;
import com.amazon.avod.userdownload.internal.database.PlaybackDownloadsDatabaseUpgradeManager;
import com.amazon.avod.userdownload.internal.database.PlaybackDownloadsTable;
import com.amazon.avod.userdownload.internal.database.upgrade.DownloadsDBUpgradeActionFrom28To29;
import com.amazon.avod.util.CursorUtils;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.amazon.avod.util.Throwables2;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class exists to provide the ability to persist all {@link PlaybackDownload}s to disk.
 * It also provides the ability to reconstitute all {@link PlaybackDownload}s durably persisted to
 * disk from prior sessions.
 * 
 * To use this class you must call {@link #initialize(Context, PlaybackDownloadSharedComponents)}
 * first. After that this class is responsible for managing downloads stored in the SQL database.
 * The {@link #checkDownloadSanity()} method reports differences between the stored table and the
 * expected columns.
 */
public class PlaybackDownloadDiskPersistence {

    private static final char DIRECTOR_JOIN_CHAR = ',';
    /**
     * Prefix of the failure messages that are logged and reported to QOS.
     */
    private static final String FAILURE_PREFIX = "PlaybackDownloadDiskPersistence-FAILURE-";
    /**
     * Constant token exists to ensure that sensitive data is sanitized before logging.
     */
    private static final int SENSITIVE_DATA_SANITIZATION_LENGTH = 0;

    /**
     * Media qualities are persisted under these names, so the names cannot change without breaking
     * downloads that were already stored.
     */
    private static final ImmutableMap<MediaQuality, String> QUALITY_SERIALIZER = Preconditions2.checkFullKeyMapping(MediaQuality.class, ImmutableMap
            .of(MediaQuality.LOWEST, "LOWEST",
                    MediaQuality.LOW, "LOW",
                    MediaQuality.MEDIUM, "MEDIUM",
                    MediaQuality.HIGH, "HIGH",
                    MediaQuality.HIGHEST, "HIGHEST"));

    /**
     * Reverse of QUALITY_SERIALIZER, filled in by the static block below, so that a stored name
     * such as "HIGH" reads back as MediaQuality.HIGH.
     */
    private static final ImmutableMap<String, MediaQuality> QUALITY_DESERIALIZER;
    
    static {
        ImmutableMap.Builder<String, MediaQuality> mapBuilder = ImmutableMap.builder();

        // Swaps the key and value of each entry; ImmutableMap.Builder.build throws on duplicate
        // keys, so two qualities sharing one name would make class initialization fail.
        for (Map.Entry<MediaQuality, String> nextEntry : QUALITY_SERIALIZER.entrySet()) {
            mapBuilder.put(nextEntry.getValue(), nextEntry.getKey());
        }

        // The inverted map goes through Preconditions2.checkFullValueMapping against MediaQuality
        // before it is assigned.
        QUALITY_DESERIALIZER = Preconditions2.checkFullValueMapping(MediaQuality.class, mapBuilder.build());
    }

    /**
     * Maps each download state to the state that gets persisted. Transient states are stored as
     * the state they fall back to after an application restart; DELETED is never persisted.
     */
    private final ImmutableMap<UserDownloadState, UserDownloadState> STATE_TO_PERSIST =
            Preconditions2.checkFullKeyMappingWithBlocklist(
                UserDownloadState.class,
                ImmutableMap.<UserDownloadState, UserDownloadState>builder()
                    .put(UserDownloadState.QUEUEING, UserDownloadState.QUEUED)
                    .put(UserDownloadState.QUEUED, UserDownloadState.QUEUED)
                    .put(UserDownloadState.WAITING, UserDownloadState.QUEUED)
                    .put(UserDownloadState.PAUSED, UserDownloadState.PAUSED)
                    .put(UserDownloadState.DOWNLOADING, UserDownloadState.QUEUED)
                    .put(UserDownloadState.DOWNLOADED, UserDownloadState.DOWNLOADED)
                    .put(UserDownloadState.DELETE_REQUESTED, UserDownloadState.DELETE_REQUESTED)
                    .put(UserDownloadState.DELETING, UserDownloadState.DELETE_REQUESTED)
                    .put(UserDownloadState.ERROR, UserDownloadState.ERROR)
                    .build(),
                    ImmutableSet.of(UserDownloadState.DELETED));

    /**
     * Started and completed in initializeInternal; readAll, upsert and delete call
     * checkInitialized on it before touching the database.
     */
    private final InitializationLatch mInitializationLatch = new InitializationLatch(this);

    /**
     * See {@link DownloadErrorUtils} for details.
     */
    private final DownloadErrorUtils mDownloadErrorUtils;

    /**
     * This field and the next three are assigned only during initialization; before then they are
     * null.
     */
    private DBOpenHelperSupplier mDBOpenHelperSupplier;
    private PlaybackDownloadEventReporter mPlaybackDownloadEventReporter;
    /**
     * One Jackson mapper serves both the audio track metadata and cuepoint playlist JSON columns,
     * for writing and for reading.
     */
    private ObjectMapper mObjectMapper;
    /**
     * Jackson type for List<AudioTrackMetadata>; a plain List.class would make Jackson deserialize
     * the elements as maps rather than AudioTrackMetadata objects.
     */
    private CollectionType mAudioTrackMetadataCollectionType; 


    /**
     * Uses a new DownloadErrorUtils; the package-private constructor below lets a different
     * instance be supplied.
     */
    public PlaybackDownloadDiskPersistence() {
        this(new DownloadErrorUtils());
    }

    PlaybackDownloadDiskPersistence(@Nonnull final DownloadErrorUtils downloadErrorUtils) {
        mDownloadErrorUtils = Preconditions.checkNotNull(downloadErrorUtils, "downloadErrorUtils");
    }

    /**
     * This function must be called once in the lifetime of this component. No other method can be
     * called before it.
     */
    void initialize(@Nonnull final Context context, @Nonnull PlaybackDownloadSharedComponents sharedComponents) {
        // Blocks, without reacting to interrupts, until the media system's shared dependencies are
        // ready, so the database helper is only created after that point.
        sharedComponents.getMediaSystemSharedDependencies().waitForInitializationUninterruptibly();

        // Builds the helper that opens the downloads database with its upgrade manager, then
        // delegates all setup to initializeInternal.
        initializeInternal(sharedComponents.getPlaybackDownloadEventReporter(),
            new DBOpenHelperSupplier(context,
                new PlaybackDownloadsDatabaseUpgradeManager(),
                new PlaybackDownloadsDatabase()),
            sharedComponents,
            context);
    }

    /**
     * Package-private so a caller can supply its own reporter and database helper; initialize
     * passes the real ones.
     */
    void initializeInternal(@Nonnull final PlaybackDownloadEventReporter errorReporter,
            @Nonnull final DBOpenHelperSupplier dbOpenHelperSupplier,
            @Nonnull PlaybackDownloadSharedComponents sharedComponents,
            @Nonnull final Context context) {

        // Marks initialization as started with a 60 second limit; what happens when the limit
        // passes is up to InitializationLatch.
        mInitializationLatch.start(60, TimeUnit.SECONDS);
        mPlaybackDownloadEventReporter = Preconditions.checkNotNull(errorReporter, "playbackDownloadEventReporter");
        mDBOpenHelperSupplier = Preconditions.checkNotNull(dbOpenHelperSupplier, "dbOpenHelperSupplier");
        // Creates the ObjectMapper and collection type before the latch completes, so any call
        // that passes checkInitialized can read and write the JSON columns.
        initializeAudioTrackMetadataCollection();
        // The latch completes before the cleanup below, so the cleanup and the sanity check run on
        // an already initialized object.
        mInitializationLatch.complete();

        SQLiteDatabase database = mDBOpenHelperSupplier.get().getWritableDatabase();
        
        try {
            // Both cleanup steps share one transaction: if either throws, setTransactionSuccessful
            // is skipped and endTransaction rolls both back.
            database.beginTransaction();

            // Deleted download rows are removed first so that the orphan pass after them also
            // removes DRM rows that only those rows referenced.
            this.deleteDeletedRows(database);
            this.deleteOrphanedRows(database);

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        // Runs after the cleanup commits; it only reports and, when configured, adds one missing
        // column.
        this.checkDownloadSanity();
    }

    /**
     * Must run before any JSON column is written or read, since putAudioTrackMetadataList,
     * putCuepointPlaylistInfo and the two getters all use the mapper it creates.
     */
    void initializeAudioTrackMetadataCollection() {
        mObjectMapper = new ObjectMapper();
        mAudioTrackMetadataCollectionType = mObjectMapper.getTypeFactory().constructCollectionType(List.class, AudioTrackMetadata.class);        
    }

    /**
     * Reads all the durably persisted {@link PlaybackDownload}s.
     */
    @Nonnull
    public PlaybackDownloadMemoryCache readAll() {
        mInitializationLatch.checkInitialized();
        return readAllInternal();
    }

    void upsert(@Nonnull final PlaybackDownload updatedDownload) {
        mInitializationLatch.checkInitialized();
        Preconditions.checkNotNull(updatedDownload, "updatedDownload");

        
       // Writable handle from the helper; the whole upsert runs in one transaction on it.
       SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();
        
        try {
            db.beginTransaction();
            
            final Optional<String> drmAssetIdOptional = updatedDownload.getDrmAssetId();
            // With no DRM asset id there is no DRM row to write, and this counts as success.
            // Otherwise the download's DrmRecord, present or absent, is written under that id
            // first. Example: a download with asset id "a1" and no record stores a drm row for
            // "a1" whose data columns are NULL.
            final boolean drmUpdated = !drmAssetIdOptional.isPresent()
                    || upsertDrmRecord(ImmutableSet.of(updatedDownload), db,
                                       drmAssetIdOptional.get(), updatedDownload.getDrmRecord());
            
            // Short-circuits: the download row is written only after the DRM row succeeded, so a
            // failed DRM write leaves the download row untouched.
            final boolean assetUpdated = drmUpdated && upsertPlaybackDownloadEntry(db, updatedDownload);
            
            //in weak mode, upsert failures will reported to QOS and are weakly checked for success
            Preconditions2.checkStateWeakly(assetUpdated,
                    "DWNLD_SDK DB Upsert failed for disk persistence for %s while upserting the download entry",
                    updatedDownload);
            
            // Only full success commits; otherwise endTransaction rolls everything back, including
            // a DRM row written before a failed download row write.
            if (assetUpdated) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
    }

    void delete(@Nonnull final PlaybackDownload downloadToDelete) {
        mInitializationLatch.checkInitialized();
        Preconditions.checkNotNull(downloadToDelete, "download");

        SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();

        try {
            db.beginTransaction();

            // Matches one download by offer ASIN and session context together, so the same ASIN
            // under another session context is kept.
            final String whereClause = String.format(Locale.US, "%s=? AND %s=?", "offer_asin",
                    "session_context");
            final int numberRowsDeleted = db.delete("playback_download", whereClause,
                    new String[] {downloadToDelete.getAsin(), downloadToDelete.getSessionContext()});
            // Zero rows means no stored row matched this download.
            final boolean downloadDeleted = numberRowsDeleted > 0;
    
            // Removes DRM rows that no remaining download points to, inside the same transaction,
            // so they are committed or rolled back together with the deletion.
            deleteOrphanedRows(db);
    
            Preconditions2.checkStateWeakly(downloadDeleted,
                    "DWNLD_SDK DB Deletion failed from disk persistence for %s", downloadToDelete);
            // When nothing was deleted, the transaction is not marked successful, so the orphan
            // deletion above is rolled back too, and the miss is reported with empty extra
            // information.
            if (downloadDeleted) {
                db.setTransactionSuccessful();
            } else {
                reportFailure(downloadToDelete, "delete", "", false);
            }
        } catch (final SQLException sqlException) {
            // A SQL error is reported with its exception class name and may be rethrown depending
            // on weak mode; either way the transaction ends in finally without a commit.
            reportFailure(ImmutableSet.of(downloadToDelete), "delete", sqlException);
            Throwables2.propagateIfWeakMode(sqlException);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Upserts the DRM record stored for the given DRM asset id of the given downloads.
     */
    void updateDrmRecord(@Nonnull final ImmutableSet<PlaybackDownload> downloads, @Nonnull final String targetDrmAssetId,
            @Nonnull final DrmRecord drmRecord) {
        Preconditions.checkNotNull(downloads, "download");
        Preconditions.checkNotNull(targetDrmAssetId, "drmRecord");
        Preconditions.checkNotNull(drmRecord, "drmStoredRights");

        SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();
        
        try {
            db.beginTransaction();

            // Always writes a present record, unlike upsert, where the record may be absent; the
            // downloads set is used only to attribute any reported failure.
            final boolean drmRecordUpdated = upsertDrmRecord(downloads, db, targetDrmAssetId, Optional.of(drmRecord));        
            Preconditions2.checkStateWeakly(drmRecordUpdated,
                    "DWNLD_SDK DB Upsert failed for disk persistence for %s while updating drm info",
                    targetDrmAssetId);
            // Commits only when the DRM row was written; a failed write is rolled back by
            // endTransaction.
            if (drmRecordUpdated) {
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }

    }

    private boolean upsertPlaybackDownloadEntry(
            @Nonnull final SQLiteDatabase db,
            @Nonnull final PlaybackDownload download) {
        try {
            // This ContentValues holds the whole row. Because the write uses SQLite replace, any
            // column left out below takes its default value instead of keeping what the earlier
            // row held.
            final ContentValues cv = new ContentValues();

            cv.put("offer_asin", download.getAsin());
            cv.put("audio_format", download.getAudioFormat().name());
            // Audio track ids are stored as JSON text and read back by DBUtils.convertJSONToList.
            cv.put("audio_track_ids", DBUtils.convertListToJSON(download.getAudioTrackIds()));

            // A missing error code is written as an explicit NULL so that a replaced row does not
            // keep an earlier code; names come from DownloadErrorUtils and are turned back into
            // codes on read.
            if (download.getPersistedErrorCode().isPresent()) {
                cv.put("download_error_code",
                        mDownloadErrorUtils.getErrorName(download.getPersistedErrorCode().get()));
            } else {
                cv.putNull("download_error_code");
            }
            
            cv.put("manifest_url", download.getUrl().orNull());
            cv.put("qos_session_id", download.getSessionId().orNull());
            // Stores the state mapped through STATE_TO_PERSIST, for example DOWNLOADING as QUEUED
            // and DELETING as DELETE_REQUESTED. The map's values are only QUEUED, PAUSED,
            // DOWNLOADED, DELETE_REQUESTED and ERROR, so transient states never reach disk.
            cv.put("download_state", STATE_TO_PERSIST.get(download.getState()).getPersistenceName());
            cv.put("drm_asset_id", download.getDrmAssetId().orNull());
            cv.put("file_size_kb", download.getFileSizeBytes());
            // The progress milestone is stored as its numeric value and read back with
            // ProgressMilestone.fromNumericValue.
            cv.put("is_ready_to_watch", download.getProgressMilestone().getNumericValue());
            // Stored by name rather than by ordinal, so reordering MediaQuality does not change
            // stored data.
            cv.put("media_quality", QUALITY_SERIALIZER.get(download.getDownloadQuality()));
            cv.put("percent_downloaded", download.getPercentage());
            // The absolute path and the location type are both stored; on read, a new File is
            // built from the absolute path.
            cv.put("storage_path", download.getStoragePath().getAbsolutePath());
            cv.put("storage_path_type", download.getUserDownloadLocation().getPersistenceName());
            // Written only when present; on read, a NULL column becomes an absent relative path.
            if (download.getRelativeStoragePath().isPresent()) {    
                cv.put("relative_storage_path", download.getRelativeStoragePath().get().getPath());
            }
            
            // Adds the JSON column only for a non-empty list; an empty list leaves the column out.
            putAudioTrackMetadataList(cv, download.getAudioTrackMetadataList());
            cv.put("download_store_type", download.getDownloadStoreType().toString());
            cv.put("session_context", download.getSessionContext());
            cv.put("player_sdk_playback_token_id", download.getPlayerSDKPlaybackToken());
            cv.put("player_sdk_audio_stream_matchers_id", download.getPlayerSDKAudioStreamMatchers());
            cv.put("player_sdk_timed_text_stream_matchers_id", download.getPlayerSDKTimedTextStreamMatchers());
            // orNull writes NULL for a missing runtime; newDownload checks for NULL and restores
            // it as absent.
            cv.put("actual_runtime_ms", download.getActualRuntimeInMs().orNull());
            // Written only when present; getCuepointPlaylistInfo returns null for a row without
            // it.
            if (download.getCuepointPlaylistInfo().isPresent()) {
                putCuepointPlaylistInfo(cv, download.getCuepointPlaylistInfo().get());
            }
            

            // insertWithOnConflict returns the row id, or -1 when the insert fails; any value at
            // or below zero is treated as failure.
            long rowInserted = upsert(db, "playback_download", cv);
            if (rowInserted <= 0) {
                // The attempted values are logged through contentValuesToString, which passes each
                // value through PlayerDLog.sanitize.
                reportFailure(download, "upsertPlaybackDownloadEntry", contentValuesToString(cv), false);
                PlayerDLog.warnf("DWNLD_SDK DB Failed to insert value for download: %s", download);
                return false;
            }
            return true;
        } catch (final SQLException sqlException) {
            // SQL errors are reported against this download with the exception class in the
            // message, then either rethrown or turned into a false result depending on weak mode.
            reportFailure(ImmutableSet.of(download), "upsertPlaybackDownloadEntry", sqlException);
            Throwables2.propagateIfWeakMode(sqlException);
            return false;
        }
    }

    private boolean upsertDrmRecord(@Nonnull final ImmutableSet<PlaybackDownload> downloads,
            @Nonnull final SQLiteDatabase db,
            @Nonnull final String targetDrmAssetId,
            @Nonnull final Optional<DrmRecord> drmRecord) {
        try {
            // The DRM row is keyed by the asset id. With a present record every column is filled
            // from it; with an absent one every data column is set to NULL and last_refresh_sec to
            // 0.
            final ContentValues cv = new ContentValues();

            cv.put("drm_asset_id", targetDrmAssetId);
            if (drmRecord.isPresent()) {
                final DrmRecord input_drmRecord = drmRecord.get();
                cv.put("drm_scheme", input_drmRecord.getDrmScheme().toString());
                cv.put("renderer_scheme", input_drmRecord.getRendererSchemeType().toString());
                cv.put("offline_keyid", input_drmRecord.getOfflineKeyId());
                // A null error code is stored as NULL; otherwise its name is stored, and
                // readDrmRecord turns it back into a code with DownloadErrorUtils.
                cv.put("error_code",
                        input_drmRecord.getErrorCode() == null ? null : input_drmRecord.getErrorCode().getName());

                final DrmStoredRights drmStoredRights = input_drmRecord.getDrmStoredRights();
                // Expiry, license type and viewing hours come from DrmStoredRights and are the
                // fields readDrmStoredRights needs to rebuild it.
                cv.put("expiry", drmStoredRights.getExpiryTimeInSeconds());
                cv.put("type", drmStoredRights.getLicenseType().getDBName());
                cv.put("view_hours", drmStoredRights.getViewingHours());

                long unixTimeSecondsAtLastRefresh = input_drmRecord.getLastLicenseRefreshSecs();
                cv.put("last_refresh_sec", unixTimeSecondsAtLastRefresh);
            } else {
                cv.putNull("drm_scheme");
                cv.putNull("renderer_scheme");
                cv.putNull("offline_keyid");
                cv.putNull("error_code");
                cv.putNull("expiry");
                cv.putNull("type");
                cv.putNull("view_hours");
                cv.put("last_refresh_sec", 0L);
            }
            // Uses the same replace-on-conflict write as the download row, so writing a known
            // asset id again replaces its earlier row.
            long rowInserted = upsert(db, "drm", cv);
            if (rowInserted <= 0) {
                // The failure is reported once for each download in the set.
                reportFailure(downloads, "upsertDrmRecord", contentValuesToString(cv), false);
                PlayerDLog.warnf("DWNLD_SDK DB Failed to upsert DrmStoredRights for drmAssetId: %s", targetDrmAssetId);
                return false;
            }
            return true;
        } catch (final SQLException sqlException) {
            reportFailure(downloads, "upsertDrmRecord", sqlException);
            Throwables2.propagateIfWeakMode(sqlException);
            return false;
        }
    }

    /**
     * @param db SQLiteDatabase to delete the rows of deleted downloads from
     */
    private void deleteDeletedRows(final SQLiteDatabase db) {
        // Matches every download row whose download_state column holds the literal "Deleted".
        final String whereClause = String.format(Locale.US, "%s=?", "download_state");
        final String state = "Deleted";

        db.delete("playback_download", whereClause, new String[] { state });
    }

    /**
     * @param db SQLiteDatabase
     */
    private void deleteOrphanedRows(final SQLiteDatabase db) {
        // The inner join of drm with playback_download on drm_asset_id collects every asset id
        // some download still uses, and any drm row whose id is not in that set is deleted.
        // Example: with drm rows a1 and a2 and only one download pointing at a1, a1 stays and a2
        // is deleted.
        db.execSQL(String.format(Locale.US,
                "DELETE FROM %1$s WHERE %2$s NOT IN (SELECT %1$s.%2$s FROM %1$s, %3$s WHERE %1$s.%4$s = %3$s.%5$s)",
                "drm",
                "drm_asset_id",
                "playback_download",
                "drm_asset_id",
                "drm_asset_id"));
    }

    private PlaybackDownloadMemoryCache readAllInternal() {
        // The DRM table must be read first, because readDownloadsTable looks up each row's DRM
        // entry in the resulting map.
        final ImmutableMap<String, ParsedDataWithError<DrmRecord>> drmRecords = this.readDrmRecordTable();
        final ImmutableSet<PlaybackDownload> releasesFromDownloadsTable = this.readDownloadsTable(drmRecords);

        return new PlaybackDownloadMemoryCache(releasesFromDownloadsTable);
    }

    @Nonnull
    private ImmutableMap<String, ParsedDataWithError<DrmRecord>> readDrmRecordTable() {
        // Reads every drm row, with no filter, projection or ordering.
        Cursor cursor = mDBOpenHelperSupplier.get().getReadableDatabase().query("drm", null, null, null, null, null, null);
        final ImmutableMap.Builder<String, ParsedDataWithError<DrmRecord>> drmRecordsSinceAppStartBuilder = ImmutableMap.builder();
        while (cursor.moveToNext()) {
            String assetId = CursorUtils.getStringFromCursor(cursor, "drm_asset_id");
            /*
             * The primary key of the drm table must not be null.
             */
            Preconditions.checkNotNull(assetId, "Primary key of drm table was null");
            ParsedDataWithError<DrmRecord> record = readDrmRecord(cursor);
            // build below throws if the same asset id appears twice.
            drmRecordsSinceAppStartBuilder.put(assetId, record);
        }
        cursor.close();
        return drmRecordsSinceAppStartBuilder.build();
    }

    @Nonnull
    private ParsedDataWithError<DrmRecord> readDrmRecord(Cursor cursor) {
        List<String> errors = Lists.newArrayList();

        // Rights are parsed first, and their errors carry over into this record's error list.
        final ParsedDataWithError<DrmStoredRights> parsedRights = readDrmStoredRights(cursor);
        errors.addAll(parsedRights.errors);

        // No license type means the row was stored without a DRM record, as upsertDrmRecord does
        // for an absent one, so this returns no data and only the rights' errors.
        if (parsedRights.data == null) {
            return new ParsedDataWithError<DrmRecord>(null, errors);
        }

        /*
         * The primary key of the drm table must not be null.
         */
        Preconditions.checkNotNull(CursorUtils.getStringFromCursor(cursor, "drm_asset_id"),
                "Primary key of drm table was null");

        final String drmScheme = CursorUtils.getStringFromCursor(cursor, "drm_scheme");
        final String rendererSchemeType = CursorUtils.getStringFromCursor(cursor, "renderer_scheme");
        final String offlineKeyId = CursorUtils.getStringFromCursor(cursor, "offline_keyid");
        final String drmErrorCodeName = CursorUtils.getStringFromCursor(cursor, "error_code");

        // Both scheme strings must parse for any record to be built; a null RendererSchemeType
        // stands for an unknown value.
        final DrmScheme parsedDrmScheme = DrmScheme.fromSchemeString(drmScheme);
        final RendererSchemeType parsedRendererSchemeType =
            RendererSchemeType.fromSchemeString(rendererSchemeType).orNull();
        long lastLicenceRefreshFromCursor = CursorUtils.getLongFromCursor(cursor, "last_refresh_sec");

        DrmRecord drmRecord = null;
        // An unparseable scheme leaves drmRecord null, which leads to the bad-data error below
        // with no fallback record.
        if (parsedDrmScheme == null || parsedRendererSchemeType == null) {
            // Can't recover them
        } else { // Try with all fields included
            // fromPersistedData may throw when the stored values break its rules; the exception is
            // rethrown or dropped per weak mode, and a dropped one leaves drmRecord null.
            try {
                drmRecord =
                    DrmRecord.fromPersistedData(
                        parsedDrmScheme,
                        parsedRendererSchemeType,
                        offlineKeyId,
                        (parsedRights.data),
                        (drmErrorCodeName == null) ? null : mDownloadErrorUtils.fromErrorName(drmErrorCodeName),
                        lastLicenceRefreshFromCursor);
            } catch (RuntimeException preconditionFailure) {
                Throwables2.propagateIfWeakMode(preconditionFailure);
            }
        }

        // Reached when a scheme did not parse or construction failed; the offline key id is masked
        // in the message.
        if (drmRecord == null) { // Still didn't recover it
            errors.add(String.format(Locale.US,
                "Bad data: DrmRecord: drmScheme=%s, rendererScheme=%s, offlineKeyId=%s, error=%s, storedRights=%s",
                drmScheme,
                rendererSchemeType,
                PlayerDLog.maskString(offlineKeyId),
                drmErrorCodeName,
                parsedRights.data));

            // Both schemes parsed, so construction itself failed. A placeholder record with
            // missing rights and BAD_DRM_RECORD is returned instead of nothing, alongside the
            // error.
            if (parsedDrmScheme != null && parsedRendererSchemeType != null) {
                drmRecord = DrmRecord.forMissingRights(parsedDrmScheme, parsedRendererSchemeType,
                    DownloadExecutionErrorCode.BAD_DRM_RECORD);
            }
        }

        return new ParsedDataWithError<DrmRecord>(drmRecord, errors);
    }

    @Nonnull
    private ParsedDataWithError<DrmStoredRights> readDrmStoredRights(Cursor cursor) {
        final String LicenseType = CursorUtils.getStringFromCursor(cursor, "type");
        // Parsed before the empty check below; the parsed value is used only when the raw string
        // is non-empty.
        final DrmStoredRights.LicenseType parsedLicenseType =
            com.amazon.avod.drm.db.DrmStoredRights.LicenseType.fromString(LicenseType);
        // Expiry and viewing hours are passed unchanged to DrmStoredRights.fromPersistedData.
        final long expiry_min = CursorUtils.getLongFromCursor(cursor, "expiry");
        final long viewing_hrs = CursorUtils.getLongFromCursor(cursor, "view_hours");

        // A null or empty license type yields no data and no errors, which readDrmRecord treats as
        // an absent record rather than a bad one.
        if (Strings.isNullOrEmpty(LicenseType)) {
            // Oops - we didn't store enough data to re-create it.
            return new ParsedDataWithError<DrmStoredRights>(null);
        }
        try {
            return new ParsedDataWithError<DrmStoredRights>(DrmStoredRights.fromPersistedData(
                parsedLicenseType,
                expiry_min,
                viewing_hrs));
        } catch (RuntimeException booleanContractViolation) {
            // When the exception is not rethrown, a missing-license placeholder and a bad-data
            // message are returned so the download still loads.
            Throwables2.propagateIfWeakMode(booleanContractViolation);
            // Worse than not trying to recover data is failing to return something
            return new ParsedDataWithError<DrmStoredRights>(
                DrmStoredRights.newMissingLicense(),
                String.format(Locale.US,
                    "Bad data: DrmStoredRights: licenseType=%s, expiry=%s, viewing=%s",
                    LicenseType, expiry_min, viewing_hrs));
        }
    }

    private ImmutableSet<PlaybackDownload> readDownloadsTable(
            @Nonnull final ImmutableMap<String, ParsedDataWithError<DrmRecord>> fullDrmInfoMap) {

        Cursor cursor = mDBOpenHelperSupplier.get().getReadableDatabase().query(
            "playback_download", null, null, null, null, null, null);

        final ImmutableSet.Builder<PlaybackDownload> asinDownloadMapBuilder = ImmutableSet.builder();
        // Rows for which newDownload returns absent, such as those in the DELETED state, are
        // skipped; the ImmutableSet builder ignores a download equal to one already added.
        for (; cursor.moveToNext(); ) {
            final Optional<PlaybackDownload> newDownloadOptional = newDownload(cursor, fullDrmInfoMap);
            if (newDownloadOptional.isPresent()) {
                asinDownloadMapBuilder.add(newDownloadOptional.get());
            }
        }
        cursor.close();
        return asinDownloadMapBuilder.build();
    }

    private Optional<PlaybackDownload> newDownload(@Nonnull final Cursor cursor,
            @Nonnull final ImmutableMap<String, ParsedDataWithError<DrmRecord>> fullDrmInfoMap) {
        final String offerAsin = CursorUtils.getStringFromCursor(cursor, "offer_asin");
        // Location type and absolute path are rebuilt from the two columns that
        // upsertPlaybackDownloadEntry wrote from the same download.
        final UserDownloadLocation userdownloadLocation = UserDownloadLocation
                .fromPersistenceName(CursorUtils.getStringFromCursor(cursor, "storage_path_type"));
        final String downloadLocation = CursorUtils.getStringFromCursor(cursor, "storage_path");
        final File downloadLocationFile = new File(downloadLocation);

        final String relativeDownloadLocation = CursorUtils.getStringFromCursor(cursor, "relative_storage_path");
        // A null parent makes the two-argument File constructor behave like new
        // File(relativeDownloadLocation), so the stored path stays relative.
        final Optional<File> relativeStorageLocationFile =
            (relativeDownloadLocation != null) ?
                    Optional.fromNullable(new File((String) null, relativeDownloadLocation)) : Optional.<File>absent();

        final Optional<String> drmAssetIdOptional = Optional.fromNullable(
            CursorUtils.getStringFromCursor(cursor, "drm_asset_id"));

        final Optional<DrmRecord> drmRecordOptional;
        final List<String> drmInfoReadErrors;
        // No asset id means the download has no DRM data and nothing to report.
        if (!drmAssetIdOptional.isPresent()) {
            drmRecordOptional = Optional.absent();
            drmInfoReadErrors = ImmutableList.of();
        } else {
            ParsedDataWithError<DrmRecord> parsedDrmInfo = fullDrmInfoMap.get(drmAssetIdOptional.get());
            // A missing map entry breaks the rule that every referenced asset id has a drm row. It
            // is flagged weakly, and the download loads without a record and without DRM errors.
            Preconditions2.checkStateWeakly(parsedDrmInfo != null,
                "DWNLD_SDK DB out of sync: expected DRM Info from valid DRM Asset ID. ASIN: %s", offerAsin);
            // The entry's data may itself be null, as for a row written for an absent record.
            drmRecordOptional = Optional.fromNullable((parsedDrmInfo != null) ? parsedDrmInfo.data : null);
            drmInfoReadErrors = (parsedDrmInfo == null) ? ImmutableList.<String>of() : parsedDrmInfo.errors;
        }

        final UserDownloadState persistedDownloadState = UserDownloadState
                .fromPersistenceName(CursorUtils.getStringFromCursor(cursor, "download_state"));

        // STATE_TO_PERSIST has no entry for DELETED, so this check must come before the lookup
        // below; such rows are dropped from the result.
        if (UserDownloadState.DELETED == persistedDownloadState) {
            Preconditions2.failWeakly("DWNLD_SDK DB out of sync: deleted title found when trying to read database from persistence. ASIN: %s", offerAsin);
            return Optional.absent();
        }

        // Each persisted state maps to itself, so this only changes a state that was stored as a
        // transient one; for example, DOWNLOADING becomes QUEUED.
        final UserDownloadState adjustedDownloadState = STATE_TO_PERSIST.get(persistedDownloadState);

        final String mediaQuality = CursorUtils.getStringFromCursor(cursor, "media_quality");
        final ImmutableMap<String, MediaQuality> qualityDeserializer = QUALITY_DESERIALIZER;
        // An unknown or NULL name falls back to LOW; ImmutableMap.containsKey returns false for
        // null.
        final MediaQuality deserializedMediaQuality = qualityDeserializer.containsKey(mediaQuality)
                ? qualityDeserializer.get(mediaQuality) : MediaQuality.LOW;

        final AudioFormat audioFormat = AudioFormat
                .fromString(CursorUtils.getStringFromCursor(cursor, "audio_format"));
        final ImmutableList<String> audioTrackIds = DBUtils
                .convertJSONToList(CursorUtils.getStringFromCursor(cursor, "audio_track_ids"));
        
        final String downloadErrorCodeName = CursorUtils.getStringFromCursor(cursor, "download_error_code");
        // NULL means no persisted error; any other name is converted back by DownloadErrorUtils.
        final Optional<MediaErrorCode> persistedDownloadErrorCode = ((downloadErrorCodeName != null) ?
            Optional.<MediaErrorCode>of(mDownloadErrorUtils.fromErrorName(downloadErrorCodeName)) :
            Optional.<MediaErrorCode>absent());
        
        final Optional<String> manifestUrlOptional = Optional.fromNullable(CursorUtils.getStringFromCursor(cursor, "manifest_url"));
        final Optional<String> qosSessionId = Optional.fromNullable(CursorUtils.getStringFromCursor(cursor, "qos_session_id"));
        // Read with getFloat directly on the column index, without a NULL check.
        final float percentage = cursor.getFloat(cursor.getColumnIndex("percent_downloaded"));
        final long fileSizeKb = CursorUtils.getLongFromCursor(cursor, "file_size_kb");
        final ProgressMilestone persistedProgressMilestone =
            ProgressMilestone.fromNumericValue(CursorUtils.getIntFromCursor(cursor, "is_ready_to_watch"));
        // Both JSON helpers return empty or null when the column is missing, empty or unparseable,
        // so rows without these columns still load.
        final List<AudioTrackMetadata> audioTrackMetadataList = getAudioTrackMetadataList(cursor);
        final CuepointPlaylistInfo cuepointPlaylistInfo = getCuepointPlaylistInfo(cursor);
        final DownloadStoreType downloadStoreType = DownloadStoreType
                .fromString(CursorUtils.getStringFromCursor(cursor, "download_store_type"));
        final String sessionContext = CursorUtils.getStringFromCursor(cursor, "session_context");
        Optional<String> playerSDKPlaybackToken = Optional.fromNullable(CursorUtils.getStringFromCursor(cursor, "player_sdk_playback_token_id"));
        Optional<String> playerSDKAudioStreamMatchers = Optional.fromNullable(CursorUtils.getStringFromCursor(cursor, 
                "player_sdk_audio_stream_matchers_id"));
        Optional<String> playerSDKTimedTextStreamMatchers = Optional.fromNullable(CursorUtils.getStringFromCursor(cursor, 
                "player_sdk_timed_text_stream_matchers_id"));
        
        final Optional<Long> actualRuntimeinMS;
        // Checked for NULL first so that a stored NULL stays absent instead of being read as a
        // number.
        if (cursor.isNull(cursor.getColumnIndex("actual_runtime_ms")))
        {
            actualRuntimeinMS = Optional.absent();
        }
        else
        {
            actualRuntimeinMS = Optional.of(cursor.getLong(cursor.getColumnIndex("actual_runtime_ms")));
        }
        
        // The builder receives every parsed value; the audio track metadata list is copied into an
        // ImmutableList first.
        final PlaybackDownload playbackDownload =
                PlaybackDownload
                        .newBuilder(offerAsin)
                        .setSessionContext(sessionContext)
                        .setStoragePath(userdownloadLocation, downloadLocationFile, relativeStorageLocationFile)
                        .setDrmAssetId(drmAssetIdOptional)
                        .setDrmRecord(drmRecordOptional)
                        .setState(adjustedDownloadState)
                        .setDownloadQuality(deserializedMediaQuality)
                        .setAudioFormat(audioFormat)
                        .setAudioTrackIds(audioTrackIds)
                        .setPersistedErrorCode(persistedDownloadErrorCode)
                        .setUrl(manifestUrlOptional)
                        .setSessionId(qosSessionId)
                        .setActualRuntimeinMS(actualRuntimeinMS)
                        .setPercentage(percentage)
                        .setProgressFromPersistence(persistedProgressMilestone, percentage)
                        .setFileSizeBytes(fileSizeKb)
                        .setAudioTrackMetadataList(ImmutableList.copyOf(audioTrackMetadataList))
                        .setCuepointPlaylistInfo(cuepointPlaylistInfo)
                        .setDownloadStoreType(downloadStoreType)
                        .setPlayerSDKPlaybackToken(playerSDKPlaybackToken)
                        .setPlayerSDKAudioStreamMatchers(playerSDKAudioStreamMatchers)
                        .setPlayerSDKTimedTextStreamMatchers(playerSDKTimedTextStreamMatchers)
                        .build();
        
        // DRM read errors are reported only now, after the download exists, because each failure
        // report is attributed to a download.
        for (String nextError : drmInfoReadErrors) {
            reportFailure(playbackDownload, "drmReadError", nextError, false);
        }
        
        return Optional.of(playbackDownload);
    }

    /**
     * @param db SQLiteDatabase
     * @param tableName table's name
     * @param contents a key value pair map of {@link ContentValues}
     * @return the row id of the upserted row, or -1 if it failed
     */
    private long upsert(@Nonnull final SQLiteDatabase db,
            @Nonnull final String tableName,
            @Nonnull final ContentValues contents) {
        Preconditions.checkNotNull(db, "db");
        Preconditions.checkNotNull(tableName, "tableName");
        Preconditions.checkNotNull(contents, "values");

        // CONFLICT_REPLACE makes SQLite delete any row that breaks a uniqueness constraint and
        // then insert the new one, which turns the insert into an upsert.
        return db.insertWithOnConflict(tableName, null, contents, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private void reportFailure(@Nonnull final ImmutableSet<PlaybackDownload> download,
            @Nonnull final String methodName,
            @Nonnull final RuntimeException runtimeException) {
        Preconditions.checkNotNull(download, "download");
        Preconditions.checkNotNull(methodName, "methodName");
        Preconditions.checkNotNull(runtimeException, "exception");

        // Exception failures are tagged with the method and the exception class, for example
        // "delete-SQLException", and their message is marked for sanitizing.
        reportFailure(download, methodName + "-" + runtimeException.getClass().getSimpleName(),
                runtimeException.getMessage(), true);
    }

    /**
     * @param downloadSet PlaybackDownloads
     * @param errorMessage errorMessage
     * @param extraInformation extraInformation
     * @param sanitizeExtraInformation boolean
     */
    private void reportFailure(@Nonnull final ImmutableSet<PlaybackDownload> downloadSet,
            @Nonnull final String errorMessage,
            @Nonnull final String extraInformation,
            final boolean sanitizeExtraInformation) {

        Preconditions.checkNotNull(downloadSet, "download");
        Preconditions.checkNotNull(errorMessage, "errorMessage");
        Preconditions.checkNotNull(extraInformation, "note");

        // Sends one report per download in the set, each with the same message.
        for (PlaybackDownload next : downloadSet) {
            reportFailure(next, errorMessage, extraInformation, sanitizeExtraInformation);
        }
    }

    /**
     * @param download download
     * @param errorMessage errorMessage
     * @param extraInformation extraInformation
     * @param sanitizeExtraInformation sanitizeExtraInformation
     */
    private void reportFailure(@Nonnull final PlaybackDownload download,
            @Nonnull final String errorMessage,
            @Nonnull final String extraInformation,
            final boolean sanitizeExtraInformation) {
        // Prefixes the message; for example, "upsertDrmRecord" becomes
        // "PlaybackDownloadDiskPersistence-FAILURE-upsertDrmRecord".
        final String completeErrorMessage = FAILURE_PREFIX + errorMessage;
        // The log text holds the prefixed message, the extra information (run through
        // PlayerDLog.sanitize when asked) and the download, on three lines.
        final String fullnote =
            completeErrorMessage + "\n"
                    + (sanitizeExtraInformation ? PlayerDLog.sanitize(extraInformation, SENSITIVE_DATA_SANITIZATION_LENGTH)
                            : extraInformation) + "\n" + download.toString();
        // The reporter gets the prefixed message joined to the extra information with a hyphen.
        reportFailureToQOS(download, completeErrorMessage + "-" + extraInformation);
        PlayerDLog.errorf("DWNLD_SDK DB %s", fullnote);
    }

    /**
     * @param download PlaybackDownload
     * @param errorMessage String errorMessage
     */
    private void reportFailureToQOS(@Nonnull final PlaybackDownload download, @Nullable final String errorMessage) {
        // Passes the download and message to the event reporter as a persistence failure.
        mPlaybackDownloadEventReporter.reportDownloadPersistenceFailure(download, errorMessage);
    }

    /**
     * Extract the entire key value pair from {@link ContentValues} to string, and mask the value.
     * 
     * @param contentValues {@link ContentValues}
     * @return a comma delimited {@link String}
     */
    private static String contentValuesToString(@Nonnull final ContentValues contentValues) {
        Preconditions.checkNotNull(contentValues);

        final Set<String> keys = contentValues.keySet();
        final StringBuilder stringBuilder = new StringBuilder();
        // Each pair is written as key=value followed by ", ", including after the last pair, in
        // keySet order, with every value passed through PlayerDLog.sanitize.
        for (String key : keys) {
            stringBuilder.append(key + "=" + PlayerDLog.sanitize(contentValues.get(key), SENSITIVE_DATA_SANITIZATION_LENGTH) + ", ");
        }
        return stringBuilder.toString();
    }
    
    void putAudioTrackMetadataList(
            @Nonnull final ContentValues contentValues,
            @Nonnull List<AudioTrackMetadata> audioTrackMetadataList) {
        Preconditions.checkNotNull(contentValues, "contentValues");
        Preconditions.checkNotNull(audioTrackMetadataList, "audioTrackMetadataList");

        // An empty list writes nothing, so the column takes its default when the row is replaced.
        if (audioTrackMetadataList.size() > 0) {
            try {
                final String json = mObjectMapper.writeValueAsString(audioTrackMetadataList);
                contentValues.put("audio_track_metadata_json", json);
            } catch (final IOException e) {
                PlayerDLog.warnf("DWNLD_SDK DB %s", e.getMessage());
            }
        }
    }


    void putCuepointPlaylistInfo(
            @Nonnull final ContentValues contentValues,
            @Nonnull CuepointPlaylistInfo cuepointPlaylistInfo) {
        Preconditions.checkNotNull(contentValues, "contentValues");
        Preconditions.checkNotNull(cuepointPlaylistInfo, "cuepointPlaylistInfo");

        try {
            String json = mObjectMapper.writeValueAsString(cuepointPlaylistInfo);
            contentValues.put("cuepoint_playlist", json);
        } catch (IOException e) {
            PlayerDLog.warnf("ServerInsertedPlaybackSession DWNLD DB %s", e.getMessage());
        }
    }

    @Nullable
    CuepointPlaylistInfo getCuepointPlaylistInfo(@Nonnull final Cursor cursor) {
        Preconditions.checkNotNull(cursor, "cursor");

        final int cuepointPlaylistInfoColumnIndex = cursor.getColumnIndex("cuepoint_playlist");
        // getColumnIndex returns -1 when the queried table has no such column.
        if (cuepointPlaylistInfoColumnIndex == -1) {
            PlayerDLog.warnf("ServerInsertedPlaybackSession: Playback DWNLD DB table doesn't have column named "
                    + "cuepoint_playlist");
            return null;
        }
        final String cuepointPlaylistInfoJson = cursor.getString(cuepointPlaylistInfoColumnIndex);
        // NULL or empty text means no playlist was stored.
        if (Strings.isNullOrEmpty(cuepointPlaylistInfoJson)) {
            PlayerDLog.warnf("ServerInsertedPlaybackSession: cuepointPlaylistInfoJson is null or empty");
            return null;
        }

        try {
            // Parse failures are logged and fall through to the null return.
            return mObjectMapper.readValue(cuepointPlaylistInfoJson, CuepointPlaylistInfo.class);
        } catch (final IOException e) {
            PlayerDLog.warnf("ServerInsertedPlaybackSession: Playback DWNLD DB Unable to read CuepointPlaylistInfo %s", e.getMessage());
        }
        return null;
    }

    /**
     * @param cursor Cursor
     * @return audioTrackMetadataList from cursor
     */
    @Nonnull
    List<AudioTrackMetadata> getAudioTrackMetadataList(@Nonnull final Cursor cursor) {
        Preconditions.checkNotNull(cursor, "cursor");

        // Starts as an empty mutable list, which is what the caller gets when the column is
        // missing, empty or unparseable.
        List<AudioTrackMetadata> result = Lists.newArrayList();
        String audioTrackMetadataListStr = null;

        final int columnMetadataInfoIndex = cursor.getColumnIndex("audio_track_metadata_json");
        if (columnMetadataInfoIndex != -1) {
            audioTrackMetadataListStr = cursor.getString(columnMetadataInfoIndex);
        } else {
            PlayerDLog.warnf("DWNLD_SDK DB table don't have column named " + "audio_track_metadata_json");
        }
        
        if (!Strings.isNullOrEmpty(audioTrackMetadataListStr)){
            try
            {
                // Uses the collection type from initializeAudioTrackMetadataCollection so that
                // elements come back as AudioTrackMetadata.
                result = mObjectMapper.readValue(audioTrackMetadataListStr, mAudioTrackMetadataCollectionType);
            } catch (IOException e)
            {
                PlayerDLog.warnf("DWNLD_SDK DB %s", e.getMessage());
            }
         }
        
        return result;
    }

    /**
     * @param database SQLiteDatabase
     * @param tableInspected String
     * @return existingColumns and column detail
     */
    private HashMap<String, String> extractExistingColumns(final SQLiteDatabase database,
            final String tableInspected) {
        final StringBuilder description = new StringBuilder(128);
        final int columnName = 1;
        final int columnType = 2;
        final int columnNotNull = 3;
        final int columnDefault = 4;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("PRAGMA table_info(" + tableInspected + ")", null);
            final HashMap<String, String> existingColumns = new HashMap<String, String>(cursor.getCount());
            while (cursor.moveToNext()) {
                final String name = cursor.getString(columnName);
                final String type = cursor.getString(columnType);
                final int notnull = cursor.getInt(columnNotNull);
                final String defaultvalue = cursor.getString(columnDefault);
                // Builds a definition string such as "INTEGER NOT NULL DEFAULT 0"; a column with
                // only a type, such as TEXT, ends up as "TEXT" after the trim.
                description.append(type);
                description.append(' ');
                if (notnull != 0) {
                    description.append("NOT NULL ");
                }
                if (!Strings.isNullOrEmpty(defaultvalue)) {
                    description.append("DEFAULT ");
                    description.append(defaultvalue);
                }
                existingColumns.put(name, description.toString().trim());
                // Reset so that the next column's definition starts empty.
                description.setLength(0); // Clear the description
            }
            return existingColumns;
        } finally {
            // The cursor is closed even if reading it throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void checkDownloadSanity() {
        // Does nothing unless the download config enables the sanity check.
        if (PlaybackDownloadConfig.getInstance().doDownloadDiskPersistenceSanityCheck()) {
            PlayerDLog.logf("DWNLD_SDK Checking Download DB Sanity");
            SQLiteDatabase database = mDBOpenHelperSupplier.get().getWritableDatabase();

            try {
                final HashMap<String, String> actualColumnsMap = extractExistingColumns(database, "playback_download");
                // Compares against the column definitions that PlaybackDownloadsTable gives for
                // schema version 34.
                final ImmutableMap<String, String> expectedColumnsMap =
                    PlaybackDownloadsTable.getColumnsForVersion(34);

                // When the column counts differ, it reports the imbalance, then every extra column
                // and every missing one, by name and definition.
                if (actualColumnsMap.size() != expectedColumnsMap.size()) {
                    reportError(String.format(Locale.US, "%s database imbalanced", "playback_download"));

                    for (String columnName : Sets.difference(actualColumnsMap.keySet(), expectedColumnsMap.keySet())) {
                        reportError(String.format(Locale.US, "%s includes additional column %s AS %s", "playback_download", columnName, actualColumnsMap.get(columnName)));

                    }

                    for (String columnName : Sets.difference(expectedColumnsMap.keySet(), actualColumnsMap.keySet())) {
                        reportError(String.format(Locale.US, "%s missing desired column %s AS %s", "playback_download", columnName, expectedColumnsMap.get(columnName)));
                        // The only repair: when fixes are enabled and actual_runtime_ms is
                        // missing, the 28 to 29 upgrade action runs on the database.
                        if (PlaybackDownloadConfig.getInstance().doDownloadDiskPersistenceSanityCheckFixes()
                                && "actual_runtime_ms".equalsIgnoreCase(columnName)) {
                            reportError(String.format(Locale.US, "%s applying DownloadsDBUpgradeActionFrom28To29", "playback_download"));
                            new DownloadsDBUpgradeActionFrom28To29().applyUpgrade(database);
                        }
                    }
                } else {
                    // With equal counts, each expected column's definition is compared
                    // case-insensitively with the actual one. A renamed column has no actual
                    // entry, so it compares as "" and is reported as corrupt.
                    for (String columnName : expectedColumnsMap.keySet()) {
                        String expectedValueString =
                            expectedColumnsMap.get(columnName) == null ? "" : expectedColumnsMap.get(columnName);
                        String actualValueString =
                            actualColumnsMap.get(columnName) == null ? "" : actualColumnsMap.get(columnName);
                        if (!expectedValueString.equalsIgnoreCase(actualValueString)) {
                            reportError(String.format(Locale.US, "%s corrupt column is %s, should be %s", "playback_download", actualValueString, expectedValueString));
                        }
                    }
                }
            } catch (SQLException e) {
                // A SQL error during the check is logged and reported, not rethrown.
                PlayerDLog.exceptionf(e, "DWNLD_SDK DB Failed sanity check");
                reportError(String.format(Locale.US, "%s Failed sanity check", "playback_download"));
            }
        }
    }

    /**
     * @param errorMessage errorMessage
     */
    private void reportError(final String errorMessage) {
        // Sent as a DownloadEvent diagnostic note and also logged as an error.
        mPlaybackDownloadEventReporter.reportDiagnosticNote(PlaybackInsightsLogType.DownloadEvent, errorMessage);
        PlayerDLog.errorf("DWNLD_SDK DB %s", errorMessage);
    }

    /**
     * Data holder class <T> to handle read errors.
     */
    private static class ParsedDataWithError<T> {
        /**
         * Null data means nothing usable could be rebuilt; errors can be non-empty even when data
         * is present, as with a placeholder record.
         */
        public final T data;
        public final ImmutableList<String> errors;

        /**
         * Varargs form; calling it with only data gives an empty error list.
         */
        private ParsedDataWithError(@Nullable final T data, @Nullable final String... errors) {
            this(data, Lists.newArrayList(errors));
        }

        private ParsedDataWithError(@Nullable final T data, @Nonnull final List<String> errors) {
            this.data = data;
            // Copies the errors into an immutable list with nulls removed.
            this.errors = ImmutableList.copyOf(Collections2.filter(errors, Predicates.notNull()));
        }
    }
}
