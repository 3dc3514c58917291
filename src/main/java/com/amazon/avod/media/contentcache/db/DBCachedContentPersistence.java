/*
 * Stores and loads cache records for video specifications in the SQLite table
 * cached_content_table. On write, each WritableCacheRecord becomes a row of ContentValues; on
 * read, it is rebuilt from a Cursor. Each public query or write holds a class-wide read/write
 * lock: reads share the read lock, while updates, inserts and deletes take the write lock. A row
 * is found by a WHERE clause built from the specification's title id, trailer flag, start
 * position, audio format, audio track ids, HDR and rapid-recap flags, and optionally its
 * correlation id. Writes update that row first and insert only when nothing matched. Nested URL
 * data is kept as JSON columns through one shared Jackson mapper.
 */
package com.amazon.avod.media.contentcache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.amazon.atvplaybackresource.types.EntitlementType;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.dash.quality.heuristic.CompositePlaybackSettings;
import com.amazon.avod.content.urlvending.AudioTrackMetadata;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.AudioVideoUrlsBuilder;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.content.urlvending.CuepointPlaylistInfo;
import com.amazon.avod.content.urlvending.EPrivacyConsentData;
import com.amazon.avod.content.urlvending.FailoverManager;
import com.amazon.avod.content.urlvending.ReturnedTitleRendition;
import com.amazon.avod.db.DBOpenHelperSupplier;
import com.amazon.avod.db.DBUtils;
import com.amazon.avod.download.Downloadable;
import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.contentcache.internal.CacheConfig;
import com.amazon.avod.media.contentcache.internal.CachedContentPersistence;
import com.amazon.avod.media.contentcache.internal.WritableCacheRecord;
import com.amazon.avod.media.playback.ContentType;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playbackclient.audiotrack.AudioTrackConfig;
import com.amazon.avod.playbackresourcev2.Sessionization;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.content.CacheLevel;
import com.amazon.video.sdk.content.CachePriority;
import com.amazon.video.sdk.player.ClientPlaybackParameters;
import com.amazon.video.sdk.player.ClientPlaybackParametersData;
import com.amazon.video.sdk.player.PlaybackEnvelope;
import com.amazon.video.sdk.player.PlaybackEnvelopeData;
import com.amazon.video.sdk.player.PlaybackExperience;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Each instance holds only the open-helper supplier and the audio track config. The lock, the JSON
 * mapper and the ordering strings are static, so all instances share them.
 */
public class DBCachedContentPersistence implements CachedContentPersistence {

    /**
     * Builds a WHERE clause with the values written in as quoted literals rather than bind
     * arguments, so update and delete can use it with null selection args. The IFNULL defaults let
     * a row whose flag or track-id column is NULL match a specification holding false or an empty
     * list. For example, a NULL is_trailer reads as 'false' and equals a non-trailer spec.
     */
    private static String getRecordForSpecQuery(final VideoSpecification specification) {
        // Booleans go through %s as "true" or "false", the same text buildContentValuesFromRecord
        // stores with Boolean.toString. start_position is an unquoted integer. A title id such as
        // a'b is written as 'a''b'.
        final StringBuilder baseQueryBuilder = new StringBuilder(String.format(Locale.US, "%s = '%s' and IFNULL(%s, 'false') = '%s' and %s = %s and %s = '%s' and IFNULL(%s, '[]') = '%s' and IFNULL(%s, 'false') = '%s' and IFNULL(%s, 'false') = '%s'",
                "title_id", escapeSqlLiteral(specification.getTitleId()),
                "is_trailer", specification.isTrailer(),
                "start_position", specification.getStartTime().getTotalSeconds(),
                "audio_format", specification.getAudioFormat(),
                "audio_track_ids", escapeSqlLiteral(DBUtils.convertListToJSON(specification.getAudioTrackIds())),
                "disable_hdr", specification.shouldDisableHDR(),
                "is_rapid_recap", specification.isRapidRecapRequest()));

        // The flag is read once at class load. When it is on, a spec with no envelope or no
        // correlation id matches only rows whose correlation_id is NULL, never rows that carry
        // one.
        if (mShouldUseCorrelationIdInQuery) {
            final PlaybackEnvelope envelope = specification.getPlaybackEnvelope();
            final String correlationIdSelection;
            if (envelope != null && envelope.getCorrelationId() != null) {
                correlationIdSelection = "= '" + escapeSqlLiteral(envelope.getCorrelationId()) + "'";
            } else {
                correlationIdSelection = "IS NULL";
            }
            // Appends a second pair of placeholders to the finished base clause and formats again.
            // This yields, for example, "... and correlation_id = 'abc'" or "... and
            // correlation_id IS NULL".
            return String.format(Locale.US, baseQueryBuilder.append(" and %s %s").toString(), "correlation_id", correlationIdSelection);
        }

        return baseQueryBuilder.toString();
    }

    /** Doubles single quotes so a value can sit inside a quoted SQL literal. */
    private static String escapeSqlLiteral(final String value) {
        // A null value is passed through unchanged rather than replaced.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Orders by highest priority first, then by is_deferrable ascending, then by newest _id.
     * is_deferrable is stored as the text 'false' or 'true', and 'false' sorts before 'true', so
     * non-deferrable rows win ties.
     */
    private static final String ORDER_BY_DESC = String.format(Locale.US, "%s DESC, %s ASC, %s DESC", "priority", "is_deferrable", "_id");
    /**
     * The exact mirror of ORDER_BY_DESC: lowest priority, then deferrable rows first, then oldest
     * _id.
     */
    private static final String ORDER_BY_ASC = String.format(Locale.US, "%s ASC, %s DESC, %s ASC", "priority", "is_deferrable", "_id");
    /**
     * Newest submission time first; used as the tie-breaker inside
     * getHighestCachePriorityRecordByState.
     */
    private static final String ORDER_BY_REQUEST_SUBMISSION_TIME_DESC = String.format(Locale.US, "%s DESC", "request_submission_time_ms");
    /**
     * Static final, so the config value is fixed for the life of the class. Every query builder
     * here reads this copy.
     */
    private static final boolean mShouldUseCorrelationIdInQuery = CacheConfig.INSTANCE.shouldUseCorrelationIdInQuery();
    /**
     * Every record rebuilt from a row gets this empty map as its binary attributes.
     */
    private static final Map<String, String> NO_BINARY_ATTRIBUTES = ImmutableMap.of();
    private static final ObjectMapper OBJECT_MAPPER = JacksonCache.OBJECT_MAPPER;
    /**
     * Describes the playback_settings column's JSON as an object of string keys to string values.
     */
    private static final TypeReference<Map<String, String>> PLAYBACK_SETTINGS_TYPE_REF = new TypeReference<Map<String, String>>() {};
    /**
     * Built once so urls_json and audio_track_metadata_json can be read straight into typed lists.
     */
    private static final CollectionType CONTENT_URL_COLLECTION_TYPE = OBJECT_MAPPER.getTypeFactory().constructCollectionType(List.class, ContentUrl.class);
    private static final CollectionType AUDIO_TRACK_METADATA_COLLECTION_TYPE = OBJECT_MAPPER.getTypeFactory().constructCollectionType(List.class, AudioTrackMetadata.class);

    /**
     * Static, so every instance in the process uses the same lock. Concurrent readers are allowed;
     * a writer excludes readers and other writers.
     */
    private static final ReadWriteLock DB_LOCK = new ReentrantReadWriteLock();
    /**
     * get() is called on every operation; no database handle is kept in a field.
     */
    private final DBOpenHelperSupplier mDBOpenHelperSupplier;
    private final AudioTrackConfig mAudioTrackConfig;

    public DBCachedContentPersistence(@Nonnull final Context context) {
        this(context, AudioTrackConfig.getInstance());
    }

    public DBCachedContentPersistence(@Nonnull final Context context, @Nonnull final AudioTrackConfig audioTrackConfig) {
        // Nothing is opened here. Each operation asks the supplier's helper for a readable or
        // writable database when it runs.
        mDBOpenHelperSupplier = new DBOpenHelperSupplier(context, new CachedContentDatabaseUpgradeManager(), new CachedContentDatabase());
        // Used only when rebuilding live content, to set the audio language from config instead of
        // from a column.
        mAudioTrackConfig = Preconditions.checkNotNull(audioTrackConfig, "audioTrackConfig");
    }

    @Override
    public int getTotalRecords() {
        // A null where clause with null args makes queryNumEntries count every row.
        return getNumRecords(null, null);
    }

    @Override
    public long getTotalCacheFilesizeKb() {
        // Stays 0 when the database cannot be opened, since the SQLiteException is logged and
        // swallowed.
        long totalSizeInKb = 0;
        DB_LOCK.readLock().lock();
        try {
            final SQLiteDatabase readableDatabase = mDBOpenHelperSupplier.get().getReadableDatabase();
            final String query = String.format(Locale.US, "SELECT sum(%s) from %s", "filesize_kb", "cached_content_table");
            // Sums filesize_kb over all rows in one scalar query under the read lock.
            totalSizeInKb = DatabaseUtils.longForQuery(readableDatabase, query, null);
        } catch (final SQLiteException exception) {
            PlayerDLog.exceptionf(exception, "Could not open a readable database.");
        } finally {
            DB_LOCK.readLock().unlock();
        }
        return totalSizeInKb;
    }

    /**
     * Retrieves the record representing the given specification and return the results as a {@link WritableCacheRecord}.
     * @param specification specification to lookup existing record.
     * @return {@link WritableCacheRecord}
     */
    @Override
    @Nullable
    public WritableCacheRecord getRecordForSpec(@Nonnull final VideoSpecification specification) {
        // Uses the literal-valued spec clause with no bind args and no ordering.
        final List<WritableCacheRecord> recordSet = getRecordSet(getRecordForSpecQuery(specification), null, null);

        // Throws IllegalStateException if two rows match one specification. putRecordInner updates
        // an existing match before it inserts, which keeps the matches for a spec to at most one.
        Preconditions.checkState(recordSet.size() <= 1, "Shouldn't be able to violate primary key constraint on VideoSpecification!");
        if (recordSet.isEmpty()) {
            return null;
        } else {
            return recordSet.get(0);
        }
    }

    /**
     * Writes all records in one transaction under the write lock. The first record that fails
     * stops the loop, and the transaction is not marked successful, so endTransaction rolls back
     * the earlier records of the batch too. An empty list commits nothing and returns true.
     */
    @Override
    public boolean putRecordBatch(final List<WritableCacheRecord> records) {
        boolean insertSuccess = true;
        DB_LOCK.writeLock().lock();
        try {
            final SQLiteDatabase writableDatabase = mDBOpenHelperSupplier.get().getWritableDatabase();
            writableDatabase.beginTransaction();
            try {
                for (WritableCacheRecord record : records) {
                    // Each record is upserted by its specification, so two records with the same
                    // spec in one batch leave only the later one's values.
                    insertSuccess = putRecordInner(record, writableDatabase);
                    if (!insertSuccess) {
                        break;   // insert/update unsuccessful, abort
                    }
                }

                if (insertSuccess) {
                    writableDatabase.setTransactionSuccessful();
                }
            } finally {
                // Runs even when putRecordInner throws, so the transaction is always closed before
                // the lock is released.
                writableDatabase.endTransaction();
            }
        } catch (final SQLiteException exception) {
            PlayerDLog.exceptionf(exception, "Could not open a writable database.");
            return false;
        } finally {
            DB_LOCK.writeLock().unlock();
        }
        return insertSuccess;
    }

    /**
     * Single upsert with no explicit transaction. Returns false when the database cannot be opened
     * or the write fails.
     */
    @Override
    public boolean putRecord(@Nonnull final WritableCacheRecord record) {
        DB_LOCK.writeLock().lock();
        try {
            final SQLiteDatabase writableDatabase = mDBOpenHelperSupplier.get().getWritableDatabase();

            final boolean insertSuccess = putRecordInner(record, writableDatabase);
            return insertSuccess;
        } catch (final SQLiteException exception) {
            PlayerDLog.exceptionf(exception, "Could not open a writable database.");
        } finally {
            DB_LOCK.writeLock().unlock();
        }
        return false;
    }

    /** Warning: assumes db write lock is being held */
    private boolean putRecordInner(@Nonnull final WritableCacheRecord record, final SQLiteDatabase writableDatabase) {
        final VideoSpecification specification = record.getSpecification();

        // Columns the record lacks are left out of recordData, so on an update those columns keep
        // their previous values rather than becoming NULL.
        final ContentValues recordData = buildContentValuesFromRecord(record);
        final String recordSelectionQuery = getRecordForSpecQuery(specification);

        // Returns the number of rows changed; any value above zero means the row existed and now
        // holds the new data.
        final int exists = writableDatabase.update("cached_content_table", recordData, recordSelectionQuery, null);
        if (exists > 0) {
            return true;
        }

        try {
            final long result = writableDatabase.insertOrThrow("cached_content_table", null, recordData);
            // insertOrThrow returns the new row id; a negative result counts as failure.
            return (result >= 0);
        } catch (final SQLiteException exception) {
            PlayerDLog.exceptionf(exception, "Could not put record to database.");
            return false;
        }
    }

    /**
     * Deletes by specification only; the record's other fields play no part. Returns true only
     * when at least one row was removed, and false if none matched or the database could not be
     * opened.
     */
    @Override
    public boolean deleteRecord(@Nonnull final WritableCacheRecord record) {
        final VideoSpecification specification = record.getSpecification();

        boolean success = false;
        DB_LOCK.writeLock().lock();
        try {
            final SQLiteDatabase writableDatabase = mDBOpenHelperSupplier.get().getWritableDatabase();

            final String recordSelectionQuery = getRecordForSpecQuery(specification);
            final int rowsDeleted = writableDatabase.delete("cached_content_table", recordSelectionQuery, null);

            if (rowsDeleted > 0) {
                success = true;
            }
        } catch (final SQLiteException exception) {
            PlayerDLog.exceptionf(exception, "Could not open a writable database.");
        } finally {
            DB_LOCK.writeLock().unlock();
        }
        return success;
    }

    @Override
    public @Nonnull List<WritableCacheRecord> getAllRecords() {
        // No filter and no order, so rows come back in whatever order SQLite returns them.
        return getRecordSet(null, null, null);
    }

    @Override
    @Nonnull
    public List<WritableCacheRecord> getAllRecordsOfTypeDownloadedBefore(@Nonnull final Date date, @Nonnull final ContentSessionType sessionType) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        final String sesssionTypeQuery;
        switch (sessionType) {
            case LIVE_CACHE:
                sesssionTypeQuery = String.format(
                    Locale.US,
                    "%s < ? AND %s IN (?, ?)",
                    "download_time_seconds", "content_type");
                break;
            case CONTENT_CACHE:
                sesssionTypeQuery = String.format(
                    Locale.US,
                    "%s < ? AND %s NOT IN (?, ?)",
                    "download_time_seconds", "content_type");
                break;
            default:
                // Any session type other than the two handled aborts with an exception instead of
                // returning an empty list.
                throw new IllegalStateException(String.format(
                            Locale.US,
                            "Unexpected content session type: %s",
                            sessionType));
        }

        // The three bind args fill the placeholders in order: the cutoff, then the two content
        // type names for the IN list. The date's milliseconds are truncated to whole seconds, so
        // 1,500 ms becomes "1".
        return getRecordSet(
            sesssionTypeQuery,
            new String[]{
                    Long.toString(TimeUnit.MILLISECONDS.toSeconds(calendar.getTimeInMillis())),
                    ContentType.LiveStreaming.name(),
                    ContentType.External.name()
            },
            null);
    }

    /**
     * Returns every row that matches the spec on all key columns except start_position, so records
     * cached from different start points of the same title are all returned. Unlike
     * getRecordForSpecQuery, values go in as bind args, while the %s placeholders take the column
     * names.
     */
    @Override
    public @Nonnull List<WritableCacheRecord> getRecordsIgnoringStartTime(final VideoSpecification specification) {
        final PlaybackEnvelope playbackEnvelope = specification.getPlaybackEnvelope();

        String whereStatement = "%s = ? and IFNULL(%s, 'false') = ?  and %s = ? and IFNULL(%s, '[]') = ? and IFNULL(%s, 'false') = ? and IFNULL(%s, 'false') = ?";
        // Two parallel lists must stay aligned with the template: one column name per %s and one
        // value per ?. The IS NULL branch adds a column name but no value because it has no ?.
        final List<Object> columns = new LinkedList<Object>();
        final List<String> values  = new LinkedList<String>();

        columns.add("title_id");
        columns.add("is_trailer");
        columns.add("audio_format");
        columns.add("audio_track_ids");
        columns.add("disable_hdr");
        columns.add("is_rapid_recap");

        values.add(specification.getTitleId());
        values.add(Boolean.toString(specification.isTrailer()));
        // Bound as the enum name, which is how buildContentValuesFromRecord writes audio_format.
        values.add(specification.getAudioFormat().name());
        values.add(DBUtils.convertListToJSON(specification.getAudioTrackIds()));
        values.add(Boolean.toString(specification.shouldDisableHDR()));
        values.add(Boolean.toString(specification.isRapidRecapRequest()));

        // Six columns and six values become seven columns with either seven values (= ?) or six
        // values (IS NULL), depending on whether the envelope carries a correlation id.
        if (mShouldUseCorrelationIdInQuery) {
            columns.add("correlation_id");

            if (playbackEnvelope != null && playbackEnvelope.getCorrelationId() != null) {
                whereStatement = whereStatement + " and %s = ?";
                values.add(playbackEnvelope.getCorrelationId());
            } else {
                whereStatement = whereStatement + " and %s IS NULL";
            }
        }

        // Column names are formatted into the template first, and the resulting SQL then binds the
        // value array.
        return getRecordSet(String.format(Locale.US,
                whereStatement,
                DBUtils.listToArray(Object.class, columns)),
                DBUtils.listToArray(String.class, values), null);
    }

    /**
     * Filters on the state name. MAX orders by ORDER_BY_DESC and yields the top-priority record;
     * any other order yields the lowest. Every matching row is read and built before the first is
     * returned, and null is returned when none match.
     */
    @Override
    public WritableCacheRecord getRecordByState(final Downloadable.DownloadableState state, final CachedContentPersistence.PriorityOrder order) {
        final String orderByMode = order == CachedContentPersistence.PriorityOrder.MAX ? ORDER_BY_DESC : ORDER_BY_ASC;

        final List<WritableCacheRecord> result = getRecordSet(String.format(Locale.US, "%s = ?", "status"),
                new String[] { state.name() }, orderByMode);
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * Rows are ranked by cache priority, mapped through the CASE HIGH to 1, MEDIUM to 2 and LOW to
     * 3. For example, two HIGH rows submitted at 2000 ms and 1000 ms return the 2000 ms one. If
     * the times are equal, priority, is_deferrable and _id decide in ORDER_BY_DESC order.
     */
    @Override
    public @Nullable WritableCacheRecord getHighestCachePriorityRecordByState(@Nonnull final Downloadable.DownloadableState state) {
        Preconditions.checkNotNull(state, "state");

        // Highest cache priority first; ties fall back to latest request submission time, then priority
        final String orderByMode = String.format(Locale.US,
                "CASE WHEN %s = '%s' THEN 1 WHEN %s = '%s' THEN 2 WHEN %s = '%s' THEN 3 END ASC, %s, %s",
                "cache_priority", CachePriority.HIGH,
                "cache_priority", CachePriority.MEDIUM,
                "cache_priority", CachePriority.LOW,
                ORDER_BY_REQUEST_SUBMISSION_TIME_DESC,
                ORDER_BY_DESC);

        final List<WritableCacheRecord> result = getRecordSet(String.format(Locale.US, "%s = ?", "status"),
                new String[] { state.name() }, orderByMode);
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * Returns the least recently used row in the given state. COALESCE uses accessed_time_seconds
     * and falls back to download_time_seconds when the access time is NULL, ascending so the
     * oldest comes first. Rows written by this class always have an access time, because
     * buildContentValuesFromRecord fills it with the current time when absent.
     */
    @Override
    public @Nullable WritableCacheRecord getRecordByStateLRU(@Nonnull final Downloadable.DownloadableState state) {
        final String orderByMode = String.format(Locale.US, "COALESCE(%s , %s) ASC",
                "accessed_time_seconds", "download_time_seconds");

        final List<WritableCacheRecord> result = getRecordSet(String.format(Locale.US, "%s = ?", "status"),
                new String[] { state.name() }, orderByMode);
        return result.isEmpty() ? null : result.get(0);
    }

    @Override
    public int getNumRecordsByState(final Downloadable.DownloadableState state) {
        // Bound argument is the state's enum name, matching how status is stored.
        return getNumRecords(String.format(Locale.US, "%s = ?", "status"), new String[] { state.name() });
    }

    /**
     * Counts matching rows under the read lock. Returns 0 if the database cannot be opened, and
     * narrows the long count to int.
     */
    private int getNumRecords(final String whereClause, final String[] selectionArgs) {
        long numRecords = 0;
        DB_LOCK.readLock().lock();
        try {
            final SQLiteDatabase readableDatabase = mDBOpenHelperSupplier.get().getReadableDatabase();
            numRecords = DatabaseUtils.queryNumEntries(readableDatabase, "cached_content_table", whereClause, selectionArgs);
        } catch (final SQLiteException exception) {
            PlayerDLog.exceptionf(exception, "Could not open a readable database.");
        } finally {
            DB_LOCK.readLock().unlock();
        }

        return (int) numRecords;
    }

    @Nonnull
    private List<WritableCacheRecord> getRecordSet(final String whereClause, final String[] selectionArgs, final String orderBy) {
        // Taken before the try, so the finally's unlock always pairs with a lock that was actually
        // acquired.
        DB_LOCK.readLock().lock();
        final List<WritableCacheRecord> records = Lists.newLinkedList();
        Cursor cursor = null;
        try {
            final SQLiteDatabase readableDatabase = mDBOpenHelperSupplier.get().getReadableDatabase();
            cursor = readableDatabase.query("cached_content_table", null, whereClause, selectionArgs, null, null, orderBy);
            // The null check guards the loop against a query that returned no cursor.
            while (null != cursor && cursor.moveToNext()) {
                final WritableCacheRecord record = buildRecordFromCursor(cursor, NO_BINARY_ATTRIBUTES);
                records.add(record);
            }
        } catch (final SQLiteException exception) {
            PlayerDLog.exceptionf(exception, "Could not open a writable database.");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            DB_LOCK.readLock().unlock();
        }
        return records;
    }

    /**
     * Rebuilds a specification and its record from the current cursor row by looking columns up by
     * name. The columns read directly here are expected to exist; only the helper methods check
     * whether a column is missing. Enum columns such as audio_format, media_quality and status go
     * through valueOf, so an unknown name throws.
     */
    private WritableCacheRecord buildRecordFromCursor(@Nonnull final Cursor cursor, final Map<String, String> binary) {
        final VideoSpecification.Builder builder = VideoSpecification.newBuilder()
                .setTitleId(cursor.getString(cursor.getColumnIndex("title_id")))
                .setStartTime(TimeSpan.fromSeconds(cursor.getInt(cursor.getColumnIndex("start_position"))))
                .setAudioFormat(AudioFormat.valueOf(cursor.getString(cursor.getColumnIndex("audio_format"))))
                .setMediaQuality(MediaQuality.valueOf(cursor.getString(cursor.getColumnIndex("media_quality"))))
                .setDuration(TimeSpan.fromSeconds(cursor.getInt(cursor.getColumnIndex("target_duration"))))
                .setAudioTrackIds(DBUtils.convertJSONToList(cursor.getString(cursor.getColumnIndex("audio_track_ids"))))
                .setPlaybackToken(cursor.getString(cursor.getColumnIndex("playback_token")));

        // A trailer row always gets ContentType.Trailer, whatever its content_type column holds.
        final boolean isTrailer = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_trailer")));
        if (isTrailer) {
            builder.setContentType(ContentType.Trailer);
        } else {
            final ContentType contentType = ContentType.fromString(cursor.getString(cursor.getColumnIndex("content_type")));
            builder.setContentType(contentType);
            // The live audio language comes from the current config, not from the row.
            if (ContentType.isLive(contentType)) {
                builder.setAudioLanguage(mAudioTrackConfig.getLiveAudioLanguage());
            }
        }

        // The envelope is deserialized once and used twice: on the specification here and on the
        // record further down. If parsing fails, the error is logged and both are left without an
        // envelope.
        final String playbackEnvelopeSerialized = cursor.getString(cursor.getColumnIndex("playback_envelope"));
        PlaybackEnvelope playbackEnvelope = null;
        if (playbackEnvelopeSerialized != null) {
            try {
                playbackEnvelope = OBJECT_MAPPER.readValue(playbackEnvelopeSerialized, PlaybackEnvelopeData.class);
                builder.setPlaybackEnvelope(playbackEnvelope);
            } catch (final IOException e) {
                PlayerDLog.errorf("Error deserializing playback envelope: %s", e.getMessage());
            }
        }

        // Boolean.parseBoolean gives false for NULL or any text other than "true" (ignoring case),
        // so a missing flag means disabled.
        final boolean isEPrivacyGDPREnabled = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("eprivacy_gdpr_enabled")));
        final String gvl = cursor.getString(cursor.getColumnIndex("eprivacy_cookie_consent_gvl"));
        final String avl = cursor.getString(cursor.getColumnIndex("eprivacy_cookie_consent_avl"));
        builder.setEPrivacyConsent(new EPrivacyConsentData(isEPrivacyGDPREnabled, gvl, avl));

        final String clientPlaybackParametersString = cursor.getString(cursor.getColumnIndex("client_playback_parameters"));
        final ClientPlaybackParameters clientPlaybackParameters = ClientPlaybackParametersData.Companion.fromJSON(clientPlaybackParametersString);
        builder.setClientPlaybackParameters(clientPlaybackParameters);

        // Rebuilds the experience list from the two flag columns. For example, disable_hdr 'true'
        // and is_rapid_recap 'false' give [DisableHDR]. When both are false nothing is set, so the
        // builder keeps its own default.
        final ImmutableList.Builder<PlaybackExperience> experiences = ImmutableList.builder();
        final boolean shouldDisableHDR = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("disable_hdr")));
        if (shouldDisableHDR) {
            experiences.add(PlaybackExperience.DisableHDR);
        }
        final boolean isRapidRecapRequest = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_rapid_recap")));
        if (isRapidRecapRequest) {
            experiences.add(PlaybackExperience.RapidRecap);
        }
        ImmutableList<PlaybackExperience> immutableExperiences = experiences.build();
        if (!immutableExperiences.isEmpty()) {
            builder.setPlaybackExperiences(immutableExperiences);
        }

        final VideoSpecification specification = builder.build();

        final WritableCacheRecord record = new WritableCacheRecord(specification, binary);
        record.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
        record.setLatestSource(cursor.getString(cursor.getColumnIndex("source")));
        record.setInitialSource(cursor.getString(cursor.getColumnIndex("initial_source")));
        // A NULL all_sources is turned into an empty string before JSON parsing.
        record.setAllSources(DBUtils.convertJSONToSet(MoreObjects.firstNonNull(cursor.getString(cursor.getColumnIndex("all_sources")), "")));
        record.setNumberOfAttempts(cursor.getInt(cursor.getColumnIndex("retry_attempts")));
        record.setFilesizeKb(cursor.getInt(cursor.getColumnIndex("filesize_kb")));
        record.setIsLicensable(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_licensable"))));

        // Fills the record's AudioVideoUrls from the JSON or the fallback URL columns; the record
        // may be left without URLs.
        setContentUrlFromCursor(record, cursor);

        record.setState(Downloadable.DownloadableState.valueOf(cursor.getString(cursor.getColumnIndex("status"))));
        record.setEndTime(TimeSpan.fromSeconds(cursor.getInt(cursor.getColumnIndex("end_position"))));

        // A value of zero or below leaves the download time unset. Seconds are scaled to
        // milliseconds, so 1,700 becomes 1,700,000 ms.
        final int downloadTime = cursor.getInt(cursor.getColumnIndex("download_time_seconds"));
        if (downloadTime > 0) {
            record.setDownloadTime(new Date(TimeUnit.SECONDS.toMillis(downloadTime)));
        }

        final int accessTime = cursor.getInt(cursor.getColumnIndex("accessed_time_seconds"));
        if (accessTime > 0) {
            record.setLastAccessedTime(new Date(TimeUnit.SECONDS.toMillis(accessTime)));
        }
        final boolean isDeferrable = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_deferrable")));
        record.setDeferrable(isDeferrable);
        final String cacheLevel = cursor.getString(cursor.getColumnIndex("cache_level"));
        // A NULL cache_level leaves the record's own default in place.
        if (null != cacheLevel){
            record.setCacheLevel(CacheLevel.valueOf(cacheLevel));
        }

        final String offlinekeyId = cursor.getString(cursor.getColumnIndex("offline_keyid"));
        record.setOfflineKeyId(offlinekeyId);

        final String correlationId = cursor.getString(cursor.getColumnIndex("correlation_id"));
        // Only a non-null correlation id is copied, so the record keeps its default otherwise.
        if (correlationId != null) {
            record.setCorrelationId(correlationId);
        }

        if (playbackEnvelope != null) {
            record.setPlaybackEnvelope(playbackEnvelope);
        }

        final String cachePriority = cursor.getString(cursor.getColumnIndex("cache_priority"));
        if (cachePriority != null) {
            record.setCachePriority(CachePriority.valueOf(cachePriority));
        }

        final String heuristicProfile = cursor.getString(cursor.getColumnIndex("heuristic_profile"));
        record.setHeuristicProfile(heuristicProfile);

        // Stored in milliseconds, unlike the second-based time columns. Values of zero or below
        // mean no submission time.
        final long requestSubmissionTime = cursor.getLong(cursor.getColumnIndex("request_submission_time_ms"));
        if (requestSubmissionTime > 0) {
            record.setRequestSubmittedTime(TimeSpan.fromMilliseconds(requestSubmissionTime));
        }

        return record;
    }

    /**
     * The inverse of buildRecordFromCursor. Booleans are written as "true" or "false" text to
     * match the IFNULL comparisons and parseBoolean. Optional values are left out when absent, so
     * an update keeps the old column value. Values put explicitly as null, such as encode_version
     * when there are no URLs, do clear the column on update.
     */
    private static ContentValues buildContentValuesFromRecord(@Nonnull final WritableCacheRecord record) {
        final ContentValues contentValues = new ContentValues();

        final VideoSpecification specification = record.getSpecification();
        contentValues.put("title_id", specification.getTitleId());
        contentValues.put("is_trailer", Boolean.toString(specification.isTrailer()));
        // Start position and duration are stored as whole seconds; start_position is also part of
        // the row key.
        contentValues.put("start_position", specification.getStartTime().getTotalSeconds());
        contentValues.put("audio_format", specification.getAudioFormat().name());
        contentValues.put("media_quality", specification.getMediaQuality().name());
        contentValues.put("target_duration", specification.getDuration().getTotalSeconds());
        contentValues.put("audio_track_ids", DBUtils.convertListToJSON(specification.getAudioTrackIds()));
        // The end position is taken from the record's last cached time, not from the
        // specification.
        contentValues.put("end_position", record.getLastCachedTime().getTotalSeconds());
        contentValues.put("playback_token", specification.getPlaybackToken());
        final AudioVideoUrls audioVideoUrls = record.getAudioVideoUrls();
        // Put as explicit null when there are no URLs, so an update with a URL-less record clears
        // these columns.
        contentValues.put("encode_version", audioVideoUrls == null ? null : record.getAudioVideoUrls().getEncodeId());
        contentValues.put("aux_cache_key", audioVideoUrls == null ? null : record.getAudioVideoUrls().getAuxCacheKey());
        contentValues.put("entitlement_type", (record.getAudioVideoUrls() != null && record.getAudioVideoUrls().getEntitlementType() != null) ? record.getAudioVideoUrls().getEntitlementType().toString() : null);
        contentValues.put("benefit_tier", (record.getAudioVideoUrls() != null && record.getAudioVideoUrls().getBenefitTier() != null) ? record.getAudioVideoUrls().getBenefitTier() : null);

        // The nested JSON columns are written only when URLs exist; otherwise they keep whatever
        // an earlier write stored.
        if (audioVideoUrls != null) {
            putContentUrlList(contentValues, audioVideoUrls.getContentUrls());
            putAudioTrackMetadataList(contentValues, audioVideoUrls.getAudioTrackMetadataList());
            putReturnedTitleRendition(contentValues, audioVideoUrls.getReturnedTitleRendition());
            putCuePointPlaylistInfo(contentValues, audioVideoUrls.getCuepointPlaylistInfo());
            putFailoverMap(contentValues, audioVideoUrls.getFailoverManager());
            putCompositePlaybackSettings(contentValues, audioVideoUrls.getCompositePlaybackSettings());
            putSessionization(contentValues, audioVideoUrls.getSessionization());
        }

        contentValues.put("priority", record.getPriority());
        contentValues.put("source", record.getLatestSource());
        contentValues.put("initial_source", record.getInitialSource());
        contentValues.put("all_sources", DBUtils.convertSetToJSON(record.getAllSources()));
        contentValues.put("status", record.getDownloadableState().name());
        contentValues.put("retry_attempts", record.getNumberOfAttempts());
        contentValues.put("filesize_kb", record.getFilesizeKB());
        contentValues.put("is_licensable", Boolean.toString(record.isLicensable()));

        // Date values are turned into epoch milliseconds and then truncated to whole seconds.
        final Calendar date = Calendar.getInstance();
        if (record.getDownloadTime() != null) {
            date.setTime(record.getDownloadTime());
            contentValues.put("download_time_seconds", TimeUnit.MILLISECONDS.toSeconds(date.getTimeInMillis()));
        }

        // A record with no access time is stamped with the current time, so each write without one
        // refreshes accessed_time_seconds.
        date.setTime(record.getLastAccessedTime() != null ? record.getLastAccessedTime() : new Date());
        contentValues.put("accessed_time_seconds", TimeUnit.MILLISECONDS.toSeconds(date.getTimeInMillis()));

        contentValues.put("is_deferrable", Boolean.toString(record.isDeferrable()));
        if (null != record.getCacheLevel()) {
            contentValues.put("cache_level", record.getCacheLevel().name());
        }
        if (null != record.getCachePriority()) {
            contentValues.put("cache_priority", record.getCachePriority().name());
        }
        if (null != record.getRequestSubmissionTime()) {
            contentValues.put("request_submission_time_ms", record.getRequestSubmissionTime().getTotalMilliseconds());
        }
        contentValues.put("heuristic_profile", record.getHeuristicProfile());
        contentValues.put("offline_keyid", record.getOfflineKeyId());

        // The enum name stored here is what getAllRecordsOfTypeDownloadedBefore compares with
        // LiveStreaming and External.
        contentValues.put("content_type", specification.getContentType().name());

        // correlation_id and playback_envelope are written only when the record has an envelope.
        // If serializing the envelope fails, the correlation id is still written but the envelope
        // column is left out.
        if (record.getPlaybackEnvelope() != null) {
            contentValues.put("correlation_id", record.getPlaybackEnvelope() != null && record.getPlaybackEnvelope().getCorrelationId() != null
                    ? record.getPlaybackEnvelope().getCorrelationId() : null);
            try {
                contentValues.put("playback_envelope", OBJECT_MAPPER.writeValueAsString(record.getPlaybackEnvelope()));
            } catch (final JsonProcessingException e) {
                PlayerDLog.errorf("Erroring writing playbacak envelope to DB: %s", e.getMessage());
            }
        }

        // The specification's consent data is read without a null check, so every specification
        // stored must carry one.
        contentValues.put("eprivacy_gdpr_enabled", Boolean.toString(specification.getEPrivacyConsent().getIsGDPREnabled()));
        contentValues.put("eprivacy_cookie_consent_gvl", specification.getEPrivacyConsent().getEPrivacyConsentGVL());
        contentValues.put("eprivacy_cookie_consent_avl", specification.getEPrivacyConsent().getEPrivacyConsentAVL());

        contentValues.put("client_playback_parameters", ClientPlaybackParametersData.Companion.toJSON(specification.getClientPlaybackParameters()));

        // These two flags are key columns in getRecordForSpecQuery and must use the same text form
        // it compares against.
        contentValues.put("disable_hdr", Boolean.toString(specification.shouldDisableHDR()));
        contentValues.put("is_rapid_recap", Boolean.toString(specification.isRapidRecapRequest()));
        return contentValues;
    }

    /**
     * Returns null when the column is missing, holds NULL, or holds JSON that fails to parse.
     * Parse failures are logged.
     */
    @Nullable
    private static Sessionization getSessionization(@Nonnull final Cursor cursor) {
        final int sessionizationColumnIndex = cursor.getColumnIndex("sessionization");
        final String sessionizationString = sessionizationColumnIndex == -1? null : cursor.getString(sessionizationColumnIndex);

        if (sessionizationString != null) {
            try {
                return OBJECT_MAPPER.readValue(sessionizationString, Sessionization.class);
            } catch (final JsonProcessingException e) {
                PlayerDLog.errorf("Error deserializing sessionization: %s", e.getMessage());
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Always puts the column. A null sessionization serializes as the JSON text null, which reads
     * back as null in getSessionization. If serialization fails, the column is set to NULL.
     */
    private static void putSessionization(@Nonnull final ContentValues contentValues, @Nullable final Sessionization sessionization) {
        String sessionizationString = null;
        try {
            sessionizationString = OBJECT_MAPPER.writeValueAsString(sessionization);
        } catch (final JsonProcessingException e) {
            PlayerDLog.errorf("Error serializing sessionization to string: %s", e.getMessage());
        }
        contentValues.put("sessionization", sessionizationString);
    }

    /**
     * Keeps only non-null entries with a non-null URL and writes them as a JSON list. For example,
     * [u1, null, u2 with no URL] is stored as [u1]. If nothing is left, urls_json is not put and
     * an update keeps its old value.
     */
    private static void putContentUrlList(@Nonnull final ContentValues contentValues, @Nonnull final List<ContentUrl> contentUrlList) {
        Preconditions.checkNotNull(contentUrlList,"url parameter cannot be null.");

        Collection<ContentUrl> contentUrls = Collections2.filter(contentUrlList, new Predicate<ContentUrl>() {
            @Override
            public boolean apply(final ContentUrl u) {
                return ((u != null) && (u.getUrl() != null));
            }
        });
        if (contentUrls.size() > 0) {
            try {
                contentValues.put("urls_json", OBJECT_MAPPER.writeValueAsString(contentUrls));
            } catch (final IOException e1) {
                PlayerDLog.warnf(e1.getMessage());
            }
        }

    }

    /**
     * Builds the record's AudioVideoUrls. It uses the JSON columns when urls_json yields at least
     * one URL and encode_version is not NULL; otherwise it falls back to the single url,
     * session_id and cdn columns. If neither source gives a URL, the record's URLs are left
     * untouched.
     */
    static void setContentUrlFromCursor(WritableCacheRecord record, Cursor cursor) {

        int urlsJsonColumnIndex = cursor.getColumnIndex("urls_json");
        String cursorContentUrlsString =  (urlsJsonColumnIndex != -1) ? cursor.getString(urlsJsonColumnIndex) : null;
        List<ContentUrl> cursorContentUrls = null;

        if (!Strings.isNullOrEmpty(cursorContentUrlsString)) {
            try {
                cursorContentUrls = OBJECT_MAPPER.readValue(cursorContentUrlsString, CONTENT_URL_COLLECTION_TYPE);
            } catch (final IOException e) {
                PlayerDLog.warnf(e.getMessage());
            }
        }

        List<AudioTrackMetadata> cursorAudioTrackMetadataList = getAudioTrackMetadataList(cursor);
        ReturnedTitleRendition cursorReturnedTitleRendition = getReturnedTitleRendition(cursor);
        FailoverManager failoverManager = getFailoverMap(cursor);
        CompositePlaybackSettings compositePlaybackSettings = getCompositePlaybackSettings(cursor);
        // When the composite settings hold no playback settings, they are filled from the separate
        // playback_settings column instead.
        if (compositePlaybackSettings.getPlaybackSettings().isEmpty()) {
            compositePlaybackSettings.setPlaybackSettings(getPlaybackSettings(cursor));
        }
        CuepointPlaylistInfo cuepointPlaylistInfo = getCuepointPlaylistInfo(cursor);
        final String cursorEncodeId = cursor.getString(cursor.getColumnIndex("encode_version"));
        final String cursorAuxCacheKey =  (cursor.getColumnIndex("aux_cache_key") == -1) ?
                null : cursor.getString(cursor.getColumnIndex("aux_cache_key"));
        final int entitlementColumnIndex = cursor.getColumnIndex("entitlement_type");
        final String entitlementRaw = (entitlementColumnIndex == -1) ? null : cursor.getString(entitlementColumnIndex);
        // Reads the column again for valueOf, so an entitlement name the enum does not know throws
        // IllegalArgumentException.
        final EntitlementType entitlementType = Strings.isNullOrEmpty(entitlementRaw) ? null : EntitlementType.valueOf(cursor.getString(entitlementColumnIndex));
        final Sessionization sessionization = getSessionization(cursor);
        final int benefitTierColumnIndex = cursor.getColumnIndex("benefit_tier");
        final String cursorBenefitTier = (benefitTierColumnIndex == -1) ? null : cursor.getString(benefitTierColumnIndex);

        if (cursorContentUrls != null && cursorContentUrls.size() > 0 && cursorEncodeId != null) {
            // Both branches build the same object and differ only in the audio track list: the
            // parsed list when non-empty, otherwise an explicit empty list.
            if (cursorAudioTrackMetadataList.size() > 0) {
                record.setAudioVideoUrls(new AudioVideoUrlsBuilder().setContentUrls(ImmutableList.copyOf(cursorContentUrls))
                        .setAudioTrackMetadataList(ImmutableList.copyOf(cursorAudioTrackMetadataList))
                        .setEncodeId(cursorEncodeId)
                        .setCompositePlaybackSettings(compositePlaybackSettings)
                        .setFailoverManager(failoverManager)
                        .setReturnedTitleRendition(cursorReturnedTitleRendition)
                        .setCuepointPlaylistInfo(cuepointPlaylistInfo)
                        .setAuxCacheKey(cursorAuxCacheKey)
                        .setEntitlementType(entitlementType)
                        .setSessionization(sessionization)
                        .setBenefitTier(cursorBenefitTier)
                        .build());
            } else {
                record.setAudioVideoUrls(new AudioVideoUrlsBuilder().setContentUrls(ImmutableList.copyOf(cursorContentUrls))
                        .setAudioTrackMetadataList(ImmutableList.<AudioTrackMetadata>of())
                        .setEncodeId(cursorEncodeId)
                        .setCompositePlaybackSettings(compositePlaybackSettings)
                        .setFailoverManager(failoverManager)
                        .setReturnedTitleRendition(cursorReturnedTitleRendition)
                        .setCuepointPlaylistInfo(cuepointPlaylistInfo)
                        .setAuxCacheKey(cursorAuxCacheKey)
                        .setEntitlementType(entitlementType)
                        .setSessionization(sessionization)
                        .setBenefitTier(cursorBenefitTier)
                        .build());
            }
        } else {
            // The fallback carries only the URL, encode id and returned title rendition, plus
            // fresh composite settings. It sets no failover manager, cuepoint info, aux cache key,
            // entitlement, sessionization or benefit tier.
            final ContentUrl contentUrl = new ContentUrl(
                    cursor.getString(cursor.getColumnIndex("url")),
                    cursor.getString(cursor.getColumnIndex("session_id")),
                    cursor.getString(cursor.getColumnIndex("cdn")));
            if (contentUrl.getUrl() != null) {
                // Fall back to the single url/session/cdn columns when no URLs JSON is stored
                record.setAudioVideoUrls(new AudioVideoUrlsBuilder().setContentUrls(ImmutableList.of(contentUrl))
                        .setAudioTrackMetadataList(ImmutableList.<AudioTrackMetadata>of())
                        .setEncodeId(cursorEncodeId)
                        .setCompositePlaybackSettings(new CompositePlaybackSettings())
                        .setReturnedTitleRendition(cursorReturnedTitleRendition)
                        .build());
            }
        }

    }

    /**
     * An empty list puts nothing, so the column keeps any earlier value on update.
     */
    static void putAudioTrackMetadataList(@Nonnull ContentValues contentValues, @Nonnull List<AudioTrackMetadata> audioTrackMetadataList) {
        Preconditions.checkNotNull(contentValues, "contentValues");
        Preconditions.checkNotNull(audioTrackMetadataList, "audioTrackMetadataList");

        if (audioTrackMetadataList.size() > 0) {
            try {
                contentValues.put("audio_track_metadata_json", OBJECT_MAPPER.writeValueAsString(audioTrackMetadataList));
            } catch (IOException e) {
                PlayerDLog.warnf(e.getMessage());
            }
        }
    }

    /**
     * Never returns null. A missing column, a NULL or empty value, or unparseable JSON all give an
     * empty list, and the first and last cases are logged.
     */
    @Nonnull
    static List<AudioTrackMetadata> getAudioTrackMetadataList(@Nonnull Cursor cursor) {
        Preconditions.checkNotNull(cursor, "cursor");
        final ArrayList<AudioTrackMetadata> audioTrackMetadataArrayList = Lists.newArrayList();

        int audioTrackMetadataListJsonColumnIndex = cursor.getColumnIndex("audio_track_metadata_json");
        if (audioTrackMetadataListJsonColumnIndex == -1) {
            PlayerDLog.warnf("CachedDB table don't have column named audio_track_metadata_json");
            return audioTrackMetadataArrayList;
        }
        String audioTrackMetaDataListJsonString = cursor.getString(audioTrackMetadataListJsonColumnIndex);

        if (!Strings.isNullOrEmpty(audioTrackMetaDataListJsonString)) {
            try {
                return OBJECT_MAPPER.readValue(audioTrackMetaDataListJsonString, AUDIO_TRACK_METADATA_COLLECTION_TYPE);
            } catch (IOException e) {
                PlayerDLog.warnf(e.getMessage());
            }
        }

        return audioTrackMetadataArrayList;
    }

    /**
     * A null info puts nothing; a serialization failure is logged and the column is left out.
     */
    static void putCuePointPlaylistInfo(@Nonnull ContentValues contentValues, @Nullable CuepointPlaylistInfo cuepointPlaylistInfo) {
        Preconditions.checkNotNull(contentValues, "contentValues");

        if (cuepointPlaylistInfo != null) {
            try {
                contentValues.put("cuepoint_playlist_info_json", OBJECT_MAPPER.writeValueAsString(cuepointPlaylistInfo));
            } catch (IOException e) {
                PlayerDLog.warnf(e.getMessage());
            }
        }
    }

    /**
     * Returns the parsed info, or null when the column is missing, empty, or holds bad JSON.
     */
    static CuepointPlaylistInfo getCuepointPlaylistInfo(@Nonnull Cursor cursor) {
        Preconditions.checkNotNull(cursor, "cursor");

        int cuepointPlaylistInfoJsonColumnIndex = cursor.getColumnIndex("cuepoint_playlist_info_json");
        if(cuepointPlaylistInfoJsonColumnIndex != -1) {
            String cuPointPlaylistInfoJsonString = cursor.getString(cuepointPlaylistInfoJsonColumnIndex);
            if(!Strings.isNullOrEmpty(cuPointPlaylistInfoJsonString)) {
                try {
                    return OBJECT_MAPPER.readValue(cuPointPlaylistInfoJsonString, CuepointPlaylistInfo.class);
                } catch (IOException e) {
                    PlayerDLog.warnf(e.getMessage());
                }
            }
        } else {
            PlayerDLog.warnf("CachedDB table doesn't have column named cuepoint_playlist_info_json");
        }

        return null;

    }

    /**
     * Writes the rendition as JSON only when present; a serialization failure is logged and the
     * column is left out.
     */
    static void putReturnedTitleRendition(@Nonnull ContentValues cv, @Nullable ReturnedTitleRendition returnedTitleRendition) {
        Preconditions.checkNotNull(cv, "contentValues");

        if (returnedTitleRendition != null) {
            try {
                cv.put("returned_title_rendition", OBJECT_MAPPER.writeValueAsString(returnedTitleRendition));
            } catch (final IOException e) {
                PlayerDLog.warnf("Failed to putReturnedTitleRendition in CacheDB due to %s", e.getMessage());
            }
        }
    }

    /**
     * Stores the failover manager as JSON when present; a null manager puts nothing.
     */
    static void putFailoverMap(@Nonnull final ContentValues contentValues, @Nullable final FailoverManager failoverManager) {
        Preconditions.checkNotNull(contentValues, "contentValues");

        if (failoverManager != null) {
            try {
                contentValues.put("failover_map", OBJECT_MAPPER.writeValueAsString(failoverManager));
            } catch (IOException e) {
                PlayerDLog.warnf("Failed to putFailoverMap in CacheDB due to %s", e.getMessage());
            }
        }
    }

    /**
     * Always written, because the settings object must be non-null; only a serialization failure
     * leaves the column out.
     */
    static void putCompositePlaybackSettings(@Nonnull final ContentValues contentValues, @Nonnull final CompositePlaybackSettings compositePlaybackSettings) {
        Preconditions.checkNotNull(contentValues, "contentValues");
        Preconditions.checkNotNull(compositePlaybackSettings, "compositePlaybackSettings");

        try {
            contentValues.put("composite_playback_settings", OBJECT_MAPPER.writeValueAsString(compositePlaybackSettings));
        } catch (IOException e) {
            PlayerDLog.warnf("Failed to putCompositePlaybackSettings in CacheDB due to %s", e.getMessage());
        }
    }

    /**
     * Returns null when the column is missing, NULL or empty, or when the JSON fails to parse,
     * logging the missing-column and parse cases.
     */
    @Nullable
    static ReturnedTitleRendition getReturnedTitleRendition(@Nonnull Cursor cursor) {
        Preconditions.checkNotNull(cursor, "cursor");

        int returnedTitleRenditionJsonColumnIndex = cursor.getColumnIndex("returned_title_rendition");
        String returnedTitleRenditionJSON;
        if (returnedTitleRenditionJsonColumnIndex != -1) {
            returnedTitleRenditionJSON = cursor.getString(returnedTitleRenditionJsonColumnIndex);
        } else {
            PlayerDLog.warnf("CachedDB table don't have column named returned_title_rendition");
            return null;
        }

        if (!Strings.isNullOrEmpty(returnedTitleRenditionJSON)) {
            try {
                return OBJECT_MAPPER.readValue(returnedTitleRenditionJSON, ReturnedTitleRendition.class);
            } catch (IOException e) {
                PlayerDLog.warnf("Failed to getReturnedTitleRendition from CacheDB due to %s", e.getMessage());
            }
        }
        return null;
    }

    /**
     * Looks the failover_map column up by name and returns null for a NULL or empty value or a
     * parse failure.
     */
    @Nullable
    static FailoverManager getFailoverMap(@Nonnull Cursor cursor) {
        Preconditions.checkNotNull(cursor, "cursor");

        String failoverMapJSON = cursor.getString(cursor.getColumnIndex("failover_map"));

        if (!Strings.isNullOrEmpty(failoverMapJSON)) {
            try {
                return OBJECT_MAPPER.readValue(failoverMapJSON, FailoverManager.class);
            } catch (IOException e) {
                PlayerDLog.warnf("Failed to getFailoverMap from CacheDB due to %s", e.getMessage());
            }
        }

        return null;
    }

    /**
     * Returns an empty map on a NULL or empty value or a parse failure. setContentUrlFromCursor
     * uses this map only when the composite settings carry none.
     */
    @Nonnull
    static Map<String, String> getPlaybackSettings(@Nonnull Cursor cursor) {
        Preconditions.checkNotNull(cursor, "cursor");

        String playbackSettings = cursor.getString(cursor.getColumnIndex("playback_settings"));

        if (!Strings.isNullOrEmpty(playbackSettings)) {
            try {
                return OBJECT_MAPPER.readValue(playbackSettings, PLAYBACK_SETTINGS_TYPE_REF);
            } catch (IOException e) {
                PlayerDLog.warnf("Failed to getPlaybackSettings from CacheDB due to %s", e.getMessage());
            }
        }

        return Collections.emptyMap();
    }

    /**
     * Never returns null. A missing column, empty value or parse failure yields a new default
     * instance, which the caller may then fill through setPlaybackSettings.
     */
    @Nonnull
    static CompositePlaybackSettings getCompositePlaybackSettings(@Nonnull Cursor cursor) {
        Preconditions.checkNotNull(cursor, "cursor");

        int compositePlaybackSettingsColumnIndex = cursor.getColumnIndex("composite_playback_settings");
        String compositePlaybackSettingsJSON;
        if (compositePlaybackSettingsColumnIndex != -1) {
            compositePlaybackSettingsJSON = cursor.getString(compositePlaybackSettingsColumnIndex);
        } else {
            PlayerDLog.warnf("CachedDB table don't have column named composite_playback_settings");
            compositePlaybackSettingsJSON = null;
        }

        if (!Strings.isNullOrEmpty(compositePlaybackSettingsJSON)) {
            try {
                return OBJECT_MAPPER.readValue(compositePlaybackSettingsJSON, CompositePlaybackSettings.class);
            } catch (IOException e) {
                PlayerDLog.warnf("Failed to getCompositePlaybackSettings from CacheDB due to %s", e.getMessage());
            }
        }

        return new CompositePlaybackSettings();
    }
}
