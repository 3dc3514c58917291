/*
 * Builds a download manager and the parts it needs around one shared
 * PlaybackDownloadSharedComponents. Each generateDownloadManager call creates a new persistence,
 * then an executor whose queue manager reads that same persistence, and hands both to the manager
 * together with a rights manager taken from the supplier. The creation steps are protected so a
 * subclass can swap the persistence or executor.
 */
package com.amazon.avod.userdownload.internal;

import android.content.Context;

import com.amazon.avod.userdownload.rights.RightsManager;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import javax.annotation.Nonnull;

/**
 * Factory that creates the playback download components.
 */
public class PlaybackDownloadsComponentFactory {

    protected final PlaybackDownloadSharedComponents mSharedComponents;
    protected final Supplier<RightsManager> mRightsManager;
    protected final PlaybackDownloadLicenseHelper.Factory mLicenseHelperFactory;
    protected final Context mContext;

    public PlaybackDownloadsComponentFactory(@Nonnull final PlaybackDownloadSharedComponents sharedComponents,
                                             @Nonnull final Supplier<RightsManager> noOpRightsManager,
                                             @Nonnull final Context context) {

        this.mSharedComponents = Preconditions.checkNotNull(sharedComponents, "sharedComponents");
        // The supplier is stored, not resolved; get() is called on each generateDownloadManager
        // call.
        this.mRightsManager = Preconditions.checkNotNull(noOpRightsManager, "noOpRightsManager");
        this.mLicenseHelperFactory = new PlaybackDownloadLicenseHelper.Factory(
                    Suppliers.memoize(() -> mSharedComponents));
        this.mContext = Preconditions.checkNotNull(context, "context");
    }

    public @Nonnull
    PlaybackDownloadManager generateDownloadManager() {
        // This one persistence instance goes to both the manager and the executor, so they read
        // and write the same store.
        final PlaybackDownloadPersistence persistence = createPersistence();

        return new PlaybackDownloadManager(
                mSharedComponents,
                persistence,
                createPlaybackExecutor(persistence),
                mRightsManager.get(),
                mLicenseHelperFactory,
                mContext);
    }

    @Nonnull
    protected PlaybackDownloadExecutor createPlaybackExecutor(@Nonnull final PlaybackDownloadPersistence persistence) {
        // The same vendor instance is given to the queue manager and the executor, so pause tokens
        // held through the executor's vendor are what the queue manager's token check sees.
        final PauseTokenVendor pauseTokenVendor = new PauseTokenVendor();
        final PlaybackDownloadQueueManager queueManager =
                new PlaybackDownloadQueueManager(persistence, pauseTokenVendor);

        return new PlaybackDownloadExecutor(
                persistence,
                mSharedComponents.getPlaybackDownloadNotifier(),
                queueManager,
                mSharedComponents.getPlaybackDownloadEventReporter(),
                mSharedComponents.getLocationConfig(),
                pauseTokenVendor,
                mSharedComponents.getQueueConfig(),
                mSharedComponents.getStorageHelper(),
                mContext);
    }

    @Nonnull
    protected PlaybackDownloadPersistence createPersistence() {
        return new PlaybackDownloadPersistence(
                mSharedComponents.getStorageHelper(),
                new PlaybackDownloadDiskPersistence());
    }

    @Nonnull
    public PlaybackDownloadSharedComponents getSharedComponents() {
        return mSharedComponents;
    }
}
