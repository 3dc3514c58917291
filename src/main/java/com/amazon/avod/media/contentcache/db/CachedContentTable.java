/*
 * Supplies the cached-content table's schema to the database layer through DBTable: a fixed table
 * name, a fixed column map, and empty index and constraint lists. Every value is a constant, so
 * all instances describe the same table and none holds state.
 */
package com.amazon.avod.media.contentcache.db;

import com.amazon.avod.db.DBConstraint;
import com.amazon.avod.db.DBTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The table of cache records: one row per cached title (or title and audio track), with its
 * request, playback resources, progress and bookkeeping columns.
 */
public class CachedContentTable implements DBTable {
    /**
     * Package-private, so classes in this package can refer to the table name directly.
     */
    static final String TABLE_NAME = "cached_content_table";

    /**
     * Maps each column name to its SQLite type clause. ImmutableMap keeps insertion order, so
     * columns iterate with _id first and the rest in alphabetical order. _id is the only key, and
     * AUTOINCREMENT means SQLite does not reuse row ids after deletion. Columns ending in
     * _seconds, _ms or _kb, plus a few counters and positions, are INTEGER; everything else,
     * including the is_ flags and the _json payloads, is TEXT.
     */
    private static final ImmutableMap<String, String> COLUMNS = ImmutableMap.<String, String>builder()
            .put("_id", "INTEGER PRIMARY KEY AUTOINCREMENT")
            .put("accessed_time_seconds", "INTEGER")
            .put("all_sources", "TEXT")
            .put("audio_format", "TEXT")
            .put("audio_track_ids", "TEXT")
            .put("audio_track_metadata_json", "TEXT")
            .put("aux_cache_key", "TEXT")
            .put("benefit_tier", "TEXT")
            .put("cache_level", "TEXT")
            .put("cache_priority", "TEXT")
            .put("cdn", "TEXT")
            .put("client_playback_parameters", "TEXT")
            .put("composite_playback_settings", "TEXT")
            .put("content_type", "TEXT")
            .put("correlation_id", "TEXT")
            .put("cuepoint_playlist_info_json", "TEXT")
            .put("disable_hdr", "TEXT")
            .put("download_time_seconds", "INTEGER")
            .put("encode_version", "TEXT")
            .put("end_position", "INTEGER")
            .put("entitlement_type", "TEXT")
            .put("eprivacy_cookie_consent_avl", "TEXT")
            .put("eprivacy_cookie_consent_gvl", "TEXT")
            .put("eprivacy_gdpr_enabled", "TEXT")
            .put("failover_map", "TEXT")
            .put("filesize_kb", "INTEGER")
            .put("heuristic_profile", "TEXT")
            .put("initial_source", "TEXT")
            .put("is_deferrable", "TEXT")
            .put("is_licensable", "TEXT")
            .put("is_rapid_recap", "TEXT")
            .put("is_trailer", "TEXT")
            .put("media_quality", "TEXT")
            .put("offline_keyid", "TEXT")
            .put("playback_envelope", "TEXT")
            .put("playback_settings", "TEXT")
            .put("playback_token", "TEXT")
            .put("priority", "INTEGER")
            .put("request_submission_time_ms", "INTEGER")
            .put("retry_attempts", "INTEGER")
            .put("returned_title_rendition", "TEXT")
            .put("session_id", "TEXT")
            .put("sessionization", "TEXT")
            .put("source", "TEXT")
            .put("start_position", "INTEGER")
            .put("status", "TEXT")
            .put("target_duration", "INTEGER")
            .put("title_id", "TEXT")
            .put("url", "TEXT")
            .put("urls_json", "TEXT")
            .build();

    @Nonnull
    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Nonnull
    @Override
    public ImmutableMap<String, String> getColumns() {
        return COLUMNS;
    }

    @Nonnull
    @Override
    public ImmutableMap<String, String> getIndexes() {
        // The table declares no secondary indexes.
        return ImmutableMap.of();
    }

    @Nonnull
    @Override
    public ImmutableList<DBConstraint> getConstraints() {
        // No table constraints are declared beyond the primary key given in the _id column type.
        return ImmutableList.of();
    }

    /**
     * Every record is removed when the cache database is cleaned up.
     */
    @Nullable
    @Override
    public String getCleanUpWhereClause() {
        return null;
    }
}
