package com.amazon.avod.userdownload;

import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * This enum describes the state that the download may be in.
 * States are persisted by name (see {@link #getPersistenceName()}).
 */
public enum UserDownloadState {
    /**
     * This is the initial state of any PlaybackDownload request.
     */
    QUEUEING("Queueing"),
    /**
     * This state indicates that the download has been queued.
     */
    QUEUED("Queued"),
    /**
     * This state indicates that the download is in progress.
     */
    DOWNLOADING("Downloading"),
    /**
     * When all files required for download have been downloaded and stored on-device successfully, a
     * download reaches the downloaded state.
     */
    DOWNLOADED("Downloaded"),
    /**
     * This state indicates that the download has encountered an error.
     */
    ERROR("Error"),
    /**
     * This state indicates that the download is waiting to proceed.
     */
    WAITING("Waiting"),
    /**
     * Used when an ongoing download is paused.
     */
    PAUSED("Paused"),
    /**
     * Indicates that deletion of the download has been requested.
     */
    DELETE_REQUESTED("DeleteRequested"),
    /**
     * Indicates that the download is being deleted.
     */
    DELETING("Deleting"),
    /**
     * Indicates that the download has been deleted.
     */
    DELETED("Deleted");

    /**
     * These states are also included in WORK_NEEDED_STATES through addAll.
     */
    public static final ImmutableSet<UserDownloadState> IDLE_WORK_IN_PROGRESS_STATES = ImmutableSet.of(
            PAUSED,
            QUEUED,
            WAITING
    );

    /**
     * Holds 6 states, including ERROR, so failed downloads still count as needing work.
     */
    public static final ImmutableSet<UserDownloadState> WORK_NEEDED_STATES = ImmutableSet.<UserDownloadState>builder()
            .addAll(IDLE_WORK_IN_PROGRESS_STATES)
            .add(QUEUEING)
            .add(DOWNLOADING)
            .add(ERROR)
            .build();

    /*
     * This set should contain states which indicate this download has a playable movie.
     */
    public static final ImmutableSet<UserDownloadState> COMPLETE_STATES = ImmutableSet.<UserDownloadState>builder()
            .add(DOWNLOADED)
            .build();

    /*
     * All states of a PlaybackDownload request relating to deletion of the entity.
     */
    public static final ImmutableSet<UserDownloadState> DELETION_STATES = ImmutableSet.<UserDownloadState>builder()
            .add(DELETE_REQUESTED)
            .add(DELETING)
            .add(DELETED)
            .build();


    private final String mPersistenceName;

    /*
     * Checks that every state is represented in at least one of the given sets.
     */
    static {
        // This block must stay below the set declarations. Static fields initialize in textual
        // order, so placed earlier it would read null sets. The three sets hold 6 + 1 + 3 = 10
        // states, which is all of them.
        final ImmutableSet<UserDownloadState> allStates = ImmutableSet.<UserDownloadState>builder()
                .addAll(WORK_NEEDED_STATES)
                .addAll(COMPLETE_STATES)
                .addAll(DELETION_STATES)
                .build();

        // The blocklist is empty, so a new state not added to any set fails at class
        // initialization.
        Preconditions2.checkFullSetWithBlocklist(
                UserDownloadState.class,
                allStates,
                ImmutableSet.<UserDownloadState>of());
    }

    private UserDownloadState(@Nonnull final String persistenceName) {
        this.mPersistenceName = Preconditions.checkNotNull(persistenceName, "persistenceName");
    }

    /**
     * @return The (recoverable) identifier used when persisting the specified DownloadStatus.
     */
    public String getPersistenceName() {
        return this.mPersistenceName;
    }

    /**
     * The counterpart to {@link #getPersistenceName()}.
     *
     * @param persistenceName The (recoverable) identifier used when persisting the DownloadStatus instance.
     * @return Returns the corresponding DownloadStatus instance for the specified persisted ID, or
     *         {@link #QUEUED} if the provided persistenceName does not map to a supported download status.
     */
    public static UserDownloadState fromPersistenceName(@Nonnull final String persistenceName) {
        Preconditions.checkNotNull(persistenceName, "persistenceName");

        // The match ignores case, so "downloaded" maps to DOWNLOADED.
        for (final UserDownloadState downloadStatus : values()) {
            if (downloadStatus.getPersistenceName().equalsIgnoreCase(persistenceName)) {
                return downloadStatus;
            }
        }
        // Unknown names fall back to QUEUED. That state is in WORK_NEEDED_STATES, so the download
        // is picked up for work again.
        Preconditions2.failWeakly("DownloadStatus corresponding to persistenceName %s was not found returning %s", persistenceName, UserDownloadState.QUEUED);
        return UserDownloadState.QUEUED;
    }
}
