package com.amazon.avod.userdownload.internal.database;

import com.amazon.avod.db.ADatabaseInstance;

/**
 * This class is responsible for the downloads database
 */
public class PlaybackDownloadsDatabase
        extends ADatabaseInstance {

    /**
     * The player downloads database version
     *
     * VERSION|UPDATE
     * 28     * Add ready to watch column to PlaybackDownloadsTable
     * 29     * Add runtime (ms) to PlaybackDownloadsTable
     * 30     * Add cuepoint playlist column to PlaybackDownloadsTable
     * <p>
     * NOTE: Care must be taken any time a change is made to this table creation
     * statement.  We need to ensure that the {@link PlaybackDownloadsDatabase#DATABASE_VERSION}
     * integer is changed as well as add a new DB upgrade class for the new table
     * state.
     */
    public static final int DATABASE_VERSION = 34;

    private static final String DATABASE_NAME = "playback_downloads";

    private static final Scope DATABASE_SCOPE = Scope.GLOBAL;

    /**
     * Both tables build their columns from DATABASE_VERSION, so changing it changes the schema
     * they declare.
     */
    public PlaybackDownloadsDatabase() {
        super(DATABASE_NAME, DATABASE_VERSION, DATABASE_SCOPE);

        //create a drm table instance
        final DrmTable drmTable = new DrmTable();
        // The drm table is registered before playback_download, whose drm_asset_id foreign key
        // names the drm table.
        addTable(drmTable);

        final PlaybackDownloadsTable downloadsTable = new PlaybackDownloadsTable();
        addTable(downloadsTable);
    }
}
