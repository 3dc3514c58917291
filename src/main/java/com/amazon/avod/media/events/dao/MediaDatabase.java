package com.amazon.avod.media.events.dao;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.db.ADatabaseInstance;
import com.amazon.avod.fileio.DiskUtils;
import com.amazon.avod.media.events.AloysiusConfig;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;

/**
 * Parent class for any database with methods concerned with monitoring disk usage of the database
 */
public class MediaDatabase extends ADatabaseInstance {
    /**
     * Both fields are loaded once by cacheConfigs(). Config changes made after the first disk
     * query are not seen by this instance.
     */
    private int mMinDiskSpaceMegabytesRequiredForAloysius;
    private String mDatabaseFilePath;
    private boolean mAreConfigsCached = false;

    protected MediaDatabase(final String databaseName, final int databaseVersion, final Scope scope) {
        super(databaseName, databaseVersion, scope);
    }

    /**
     * Not synchronized: two threads may both load the values, though they write the same results.
     */
    private void cacheConfigs() {
        if (!mAreConfigsCached) {
            mMinDiskSpaceMegabytesRequiredForAloysius = AloysiusConfig.getInstance().getMinDiskSpaceMegabytesRequiredForAloysius();
            mDatabaseFilePath = getFilePath(StorageHelper.getInstance());
            mAreConfigsCached = true;
        }
    }

    /**
     * Returns true if there is enough disk space or if the database file path is not able to be calculated, false otherwise.
     */
    public boolean hasSufficientDiskSpace() {
        // This call must come first. It fills the cached minimum that the comparison below reads.
        final int availableMBForAloysius = getAvailableSpaceOnDiskMegabytes();
        PlayerDLog.devf("MediaEventsDatabase availableMBForAloysius %d", availableMBForAloysius);
        return availableMBForAloysius >= mMinDiskSpaceMegabytesRequiredForAloysius;
    }

    /**
     * @return available space on disk (in MB), or the minimum required space if it could not be determined
     */
    public int getAvailableSpaceOnDiskMegabytes() {
        cacheConfigs();

        // A null path skips the disk query and returns the minimum, so hasSufficientDiskSpace()
        // reports true.
        if (mDatabaseFilePath != null) {
            try {
                final float availableDiskSpaceMB = DataUnit.BYTES.toMegaBytes(DiskUtils.getDiskSpace(mDatabaseFilePath));
                // The cast truncates toward zero, so 99.9 MB becomes 99. That can fall just below
                // a minimum of 100.
                return (int)availableDiskSpaceMB;
            } catch (final Exception ex) {
                PlayerDLog.exceptionf(ex, "Exception trying to determine available space on disk");
            }
        }

        // return the minimum needed number so that Aloysius can proceed
        return mMinDiskSpaceMegabytesRequiredForAloysius;
    }
}
