/*
 * Bundles the objects that the download commands share: four dependencies are passed in and
 * null-checked, and four more are built once in the constructor. The queue config, location
 * config, notifier and event reporter each exist once per instance, so every command that obtains
 * them through the getters sees the same object. The event reporter is built from the shared queue
 * config and connection manager and gets its own executor from executorCreation.
 */
package com.amazon.avod.userdownload.internal;

import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.http.ServiceClient;
import com.amazon.avod.media.download.internal.PlaybackDownloadQueueConfig;
import com.amazon.avod.media.framework.MediaSystemSharedDependencies;
import com.amazon.avod.threading.ExecutorBuilder;
import com.amazon.avod.userdownload.PlaybackDownloadEventReporter;
import com.amazon.avod.userdownload.PlaybackDownloadLocationConfig;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

/**
 * A collection of objects which are shared between most, if not all, download commands.
 */
public class PlaybackDownloadSharedComponents {
    private final MediaSystemSharedDependencies mMediaSystemSharedDependencies;
    private final NetworkConnectionManager mConnectionManager;
    private final ServiceClient mServiceClient;
    private final StorageHelper mStorageHelper;
    private final PlaybackDownloadQueueConfig mQueueConfig;
    private final PlaybackDownloadLocationConfig mLocationConfig;
    private final PlaybackDownloadNotifier mDownloadNotifier;
    private final PlaybackDownloadEventReporter mPlaybackDownloadEventReporter;

    public PlaybackDownloadSharedComponents(
            @Nonnull final MediaSystemSharedDependencies mediaSystemSharedDependencies,
            @Nonnull final NetworkConnectionManager connectionManager,
            @Nonnull final ServiceClient serviceClient,
            @Nonnull final StorageHelper storageHelper) {

        // Each passed-in dependency fails fast with a NullPointerException naming the argument.
        this.mMediaSystemSharedDependencies = Preconditions.checkNotNull(mediaSystemSharedDependencies, "mediaSystemSharedDependencies");
        this.mConnectionManager = Preconditions.checkNotNull(connectionManager, "connectionManager");
        this.mServiceClient = Preconditions.checkNotNull(serviceClient, "serviceClient");
        this.mStorageHelper = Preconditions.checkNotNull(storageHelper, "storageHelper");
        this.mQueueConfig = new PlaybackDownloadQueueConfig();
        // Relies on mStorageHelper being assigned above, so the location config wraps the checked
        // storage helper.
        this.mLocationConfig = new PlaybackDownloadLocationConfig(mStorageHelper);
        this.mDownloadNotifier = new PlaybackDownloadNotifier();
        // Placed last because it needs mQueueConfig and mConnectionManager already assigned, and
        // it calls the overridable executorCreation.
        this.mPlaybackDownloadEventReporter = new PlaybackDownloadEventReporter(
            mQueueConfig, mConnectionManager, executorCreation(PlaybackDownloadEventReporter.class));
    }

    /**
     * Dependency injection hook; override to use an alternate thread pool executor.
     */
    @Nonnull
    protected ExecutorService executorCreation(@Nonnull final Class<?> executorClazz) {
        // Since the constructor calls this, an override runs before the subclass's own fields are
        // assigned and must not depend on them; the default pool has one thread, so reporter tasks
        // run one at a time.
        return ExecutorBuilder.newBuilderFor(executorClazz)
                .withFixedThreadPoolSize(1)
                .allowCoreThreadExpiry().build();
    }

    @Nonnull
    public MediaSystemSharedDependencies getMediaSystemSharedDependencies() {
        return mMediaSystemSharedDependencies;
    }

    @Nonnull
    public NetworkConnectionManager getConnectionManager() {
        return mConnectionManager;
    }

    @Nonnull
    public ServiceClient getServiceClient() {
        return mServiceClient;
    }

    @Nonnull
    public StorageHelper getStorageHelper() {
        return mStorageHelper;
    }

    @Nonnull
    public PlaybackDownloadLocationConfig getLocationConfig() {
        return mLocationConfig;
    }

    @Nonnull
    public PlaybackDownloadNotifier getPlaybackDownloadNotifier() {
        return mDownloadNotifier;
    }

    @Nonnull
    public PlaybackDownloadQueueConfig getQueueConfig() {
        return mQueueConfig;
    }

    @Nonnull
    public PlaybackDownloadEventReporter getPlaybackDownloadEventReporter() {
        return mPlaybackDownloadEventReporter;
    }
}
