/*
 * Chooses the database open helper suppliers for media reports and media events. Reports always
 * get their own supplier on the given reports database instance. Events get a separate supplier on
 * the in-memory instance only when the Aloysius config flag asks for it; otherwise they share the
 * reports supplier object.
 */
package com.amazon.avod.media.events;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.ADatabaseInstance;
import com.amazon.avod.db.DBOpenHelperSupplier;
import com.amazon.avod.upgrade.UpgradeManager;

import javax.annotation.Nonnull;

/**
 * Provides the database open helper suppliers for media reports and media events.
 */
public class MediaEventsDBOSupplier {

    /**
     * Media reports database supplier.
     */
    private final DBOpenHelperSupplier mMediaReportsDBSupplier;

    /**
     * Media events database supplier.
     */
    private final DBOpenHelperSupplier mMediaEventsDBSupplier;

    public MediaEventsDBOSupplier(@Nonnull final Context context,
                                  @Nonnull final UpgradeManager<SQLiteDatabase> upgradeManager,
                                  @Nonnull final ADatabaseInstance mediaReportsDatabaseInstance,
                                  @Nonnull final ADatabaseInstance inMemoryDBInstance) {
        mMediaReportsDBSupplier = new DBOpenHelperSupplier(context, upgradeManager, mediaReportsDatabaseInstance);
        // The flag is read once, in the constructor, so changing it later has no effect on an
        // existing instance.
        final boolean shouldUseInMemoryMediaEventsDb = AloysiusConfig.getInstance().shouldUseInMemoryMediaEventsDb();
        if (shouldUseInMemoryMediaEventsDb) {
            mMediaEventsDBSupplier = new DBOpenHelperSupplier(context, upgradeManager, inMemoryDBInstance);
        }
        else {
            // In this case both getters return the same object, so events and reports go through
            // one database.
            mMediaEventsDBSupplier = mMediaReportsDBSupplier;
        }
    }

    public DBOpenHelperSupplier getMediaEventsDBSupplier() {
        return mMediaEventsDBSupplier;
    }

    public DBOpenHelperSupplier getMediaReportsDBSupplier() {
        return mMediaReportsDBSupplier;
    }
}
