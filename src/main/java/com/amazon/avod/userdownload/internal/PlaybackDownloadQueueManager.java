/*
 * Picks the next download or deletion job from the persisted downloads by taking a fresh snapshot
 * of a queue on every call; the queues come from PlaybackDownloadQueueFactory, which filters by
 * state and sorts by ascending queue position. getNextDownload walks the download snapshot in that
 * order, passes each entry through applyDownloadRules (paused state, pause tokens, error state)
 * and turns the first one that passes into a job via toJob; getNextDeletion only looks at the head
 * of the deletion snapshot. initialize must be called before the public queries, because each of
 * them checks the initialization latch first.
 */
package com.amazon.avod.userdownload.internal;

import android.content.Context;

import com.amazon.avod.download.Downloadable;
import com.amazon.avod.userdownload.PlaybackDownload;
import com.amazon.avod.userdownload.UserDownloadState;
import com.amazon.avod.userdownload.filter.PlaybackDownloadFilter;
import com.amazon.avod.util.InitializationLatch;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Provides the next playback download job given the current queue state and download configuration
 */
public class PlaybackDownloadQueueManager {
  /**
   * Upper bound for a promoted position: promoting into an empty queue yields 0, and a non-empty
   * queue yields at most 0.
   */
  private static final int START_POSITION = 0;

  /**
   * initialize starts and then immediately completes this latch, so one call to initialize is
   * enough; until then the checkInitialized calls below guard every public query.
   */
  private final InitializationLatch mInitializationLatch = new InitializationLatch(this);

  private final PlaybackDownloadPersistence mPlaybackDownloadPersistence;
  private final PauseTokenVendor mPauseTokenVendor;

  private final PlaybackDownloadQueueFactory.PlaybackDownloadQueue mDeletionQueue;
  private final PlaybackDownloadQueueFactory.PlaybackDownloadQueue mDownloadQueue;

  /**
   * Both queues come from the injected factory, so they read whatever persistence that factory was
   * built with.
   */
  PlaybackDownloadQueueManager(@Nonnull final PlaybackDownloadPersistence downloadPersistence,
                               @Nonnull final PauseTokenVendor pauseTokenVendor,
                               @Nonnull final PlaybackDownloadQueueFactory queueFactory) {
    mPlaybackDownloadPersistence = Preconditions.checkNotNull(downloadPersistence, "downloadPersistence");
    mPauseTokenVendor = Preconditions.checkNotNull(pauseTokenVendor, "pauseTokenVendor");

    mDeletionQueue = queueFactory.newDeletionQueue();
    mDownloadQueue = queueFactory.newDownloadQueue();
  }

  public PlaybackDownloadQueueManager(@Nonnull final PlaybackDownloadPersistence downloadPersistence,
                                      @Nonnull final PauseTokenVendor pauseTokenVendor) {
    // The factory is built on the same persistence this manager writes to, so queue snapshots see
    // updates such as promoted positions.
    this(downloadPersistence, pauseTokenVendor, new PlaybackDownloadQueueFactory(downloadPersistence));
  }

  public void initialize(@Nonnull final Context context) {
    Preconditions.checkNotNull(context, "context");
    mInitializationLatch.start(30, TimeUnit.SECONDS);
    mInitializationLatch.complete();
  }

  /**
   * Function to fetch the next available playback download job.
   * Applies the download rules to the pending downloads; the currently downloading job is kept
   * only when the first actionable job is in the error state.
   *
   * @return The next actionable playback download job or absent
   */
  @Nonnull
  public Optional<PlaybackDownloadJob> getNextDownload() {
    mInitializationLatch.checkInitialized();
    // One snapshot per call keeps every decision below on the same list; lower queue positions
    // come first.
    final ImmutableList<PlaybackDownload> pendingDownloads = mDownloadQueue.getQueueSnapshot();

    // The first download already in the DOWNLOADING state, if it passes the rules, becomes the
    // fallback that an errored candidate cannot replace.
    Optional<PlaybackDownloadJob> runningJob = getRunningJob(pendingDownloads);

    for (final PlaybackDownload pendingDownload : pendingDownloads) {
      final Optional<PlaybackDownloadJob> job = applyDownloadRules(pendingDownload, pendingDownloads);

      if (job.isPresent()) {
        // Keep the running job if the selected job is in the error state; otherwise override it.
        if (!runningJob.isPresent() || (job.get().getDownload().getState() != UserDownloadState.ERROR)) {
            // For example, with a running job present and the first actionable entry in ERROR, the
            // running job is returned; in every other case the first actionable entry wins.
            runningJob = job;
        }

        //Log the latest job picked up from the download queue
        PlayerDLog.logf("DWNLD_SDK DownloadQueue Processed download queue with %d pending jobs; selected %s as next job",
                pendingDownloads.size(), runningJob.orNull());
        // Returns on the first entry that yields a job, so later entries are never examined.
        return runningJob;
      }
    }

    //Only reached if there is no download job
    PlayerDLog.logf("DWNLD_SDK DownloadQueue Processed download queue with %d pending jobs; no actionable job found.",
            pendingDownloads.size());
    return Optional.absent();
  }

  private Optional<PlaybackDownloadJob> getRunningJob(@Nonnull ImmutableList<PlaybackDownload> pendingDownloads) {
    for (final PlaybackDownload userDownload : pendingDownloads) {
      // Only the first DOWNLOADING entry is considered; if it fails the rules, the result is
      // absent even when a later DOWNLOADING entry would pass.
      if (userDownload.getState() == UserDownloadState.DOWNLOADING) {
        return applyDownloadRules(userDownload, pendingDownloads);
      }
    }

    return Optional.absent();
  }

  @Nonnull
  public PlaybackDownload promoteDownloadToFrontOfQueue(@Nonnull final PlaybackDownload downloadToPromote,
                                                        @Nonnull final ImmutableList<PlaybackDownload> downloadQueue) {
    Preconditions.checkNotNull(downloadToPromote, "downloadToPromote");
    Preconditions.checkNotNull(downloadQueue, "downloadQueue");
    // New position is one below the smallest position in the given list, capped at 0: positions 3,
    // -2 and 5 give min(0, 2, -3, 4) = -3, which sorts ahead of all of them.
    int currentMinValue = START_POSITION;
    for (final PlaybackDownload download : downloadQueue) {
        currentMinValue = Math.min(currentMinValue, download.getQueuePosition() - 1);
    }
    final PlaybackDownload updatedDownloadToProcess = PlaybackDownload.newBuilder(downloadToPromote)
        .setQueuePosition(currentMinValue).build();
    // The caller must use the returned copy, since the argument still carries its old queue
    // position.
    mPlaybackDownloadPersistence.update(updatedDownloadToProcess);
    return updatedDownloadToProcess;
  }

  @Nonnull
  public Optional<PlaybackDownloadJob> getNextDeletion() {
    mInitializationLatch.checkInitialized();
    final ImmutableList<PlaybackDownload> deletionQueueSnapshot = mDeletionQueue.getQueueSnapshot();

    if (deletionQueueSnapshot.isEmpty()) {
      return Optional.absent();
    }

    // Only the head of the sorted snapshot is converted; if it maps to no job state, absent is
    // returned without looking further.
    return toJob(deletionQueueSnapshot.iterator().next());
  }

  @Nonnull
  public ImmutableList<PlaybackDownload> getDownloadQueueSnapshot() {
    mInitializationLatch.checkInitialized();
    return mDownloadQueue.getQueueSnapshot();
  }

  @Nonnull
  public ImmutableList<PlaybackDownload> getDeletionQueueSnapshot() {
    mInitializationLatch.checkInitialized();
    return mDeletionQueue.getQueueSnapshot();
  }

  /**
   * Checks whether the given playback download job is already represented by the persisted state.
   *
   * @param job PlaybackDownloadJob to check.
   * @return boolean True if the job is already represented in its queue. False otherwise.
   */
  public boolean isJobInQueue(@Nonnull final PlaybackDownloadJob job) {
    mInitializationLatch.checkInitialized();
    Preconditions.checkNotNull(job, "job");

    // Job states other than these two never count as queued and return false.
    if (job.getDownloadableState() == Downloadable.DownloadableState.DELETE_IMMEDIATELY) {
      return isJobInQueue(job, mDeletionQueue);
    } else if (job.getDownloadableState() == Downloadable.DownloadableState.QUEUED) {
      return isJobInQueue(job, mDownloadQueue);
    }

    return false;
  }

  private boolean isJobInQueue(@Nonnull final PlaybackDownloadJob job,
                               @Nonnull final PlaybackDownloadQueueFactory.PlaybackDownloadQueue queue) {
    mInitializationLatch.checkInitialized();
    final PlaybackDownload incomingUd = job.getDownload();

    // Among the persisted downloads for the same ASIN, the first one whose owner matches the job's
    // session context is taken as the stored copy.
    final PlaybackDownloadFilter ownerIdFilter =
        PlaybackDownloadFilter.newOwnerIdFilter(incomingUd.getSessionContext());
    final Optional<PlaybackDownload> persistedUd = Iterables.tryFind(
        mPlaybackDownloadPersistence.getAllDownloads(incomingUd.getAsin()), ownerIdFilter);

    if (!persistedUd.isPresent()) {
      return false;
    }

    // The stored copy must still satisfy the queue's state filter; a match on ASIN and owner alone
    // is not enough.
    if (!queue.isInQueue(persistedUd.get())) {
      return false;
    }

    // The persisted download is the source of truth; compare the job built from it with the given one.
    final Optional<PlaybackDownloadJob> currentJob = toJob(persistedUd.get());
    return currentJob.isPresent() && currentJob.get().isEquivalent(job);
  }

  @Nonnull
  private Optional<PlaybackDownloadJob> toJob(@Nonnull final PlaybackDownload download) {
    final Optional<Downloadable.DownloadableState> downloadableState = toJobState(download.getState());

    if (downloadableState.isPresent()) {
      return Optional.of(new PlaybackDownloadJob(
          download, downloadableState.get(), download.getPlaybackSessionContext()));
    }

    return Optional.absent();
  }

  @Nonnull
  private Optional<Downloadable.DownloadableState> toJobState(@Nonnull final UserDownloadState userDownloadState) {
    // The download states are checked first, so a state listed in both sets maps to QUEUED.
    if (BaseDownloadQueueFactory.DOWNLOAD_STATES.contains(userDownloadState)) {
      return Optional.of(Downloadable.DownloadableState.QUEUED);
    }
    if (BaseDownloadQueueFactory.DELETE_STATES.contains(userDownloadState)) {
      return Optional.of(Downloadable.DownloadableState.DELETE_IMMEDIATELY);
    }
    return Optional.absent();
  }

  /**
   * Validates the given download and, if valid for processing, initializes a new playback download job.
   *
   * @param nextDownload An actionable download (from either pending queue)
   * @return the job for the download, or absent if it should not be processed
   */
  private Optional<PlaybackDownloadJob> applyDownloadRules(@Nonnull final PlaybackDownload nextDownload,
                                                           @Nonnull final ImmutableList<PlaybackDownload> pendingDownloads) {
    // Paused downloads, downloads that must wait and any outstanding pause token all block a
    // download before its error state is even looked at.
    if (nextDownload.getState() == UserDownloadState.PAUSED ||
        shouldWait(nextDownload) ||
        hasPauseToken(nextDownload)) {
      return Optional.absent();
    }

    if (nextDownload.getState() == UserDownloadState.ERROR &&
            !canRetryErroredDownload(nextDownload)) {
        return Optional.absent();
    }

    return toJob(nextDownload);
  }

  private boolean hasPauseToken(@Nonnull final PlaybackDownload playbackDownload) {
    if (shouldIgnorePauseToken(playbackDownload)) {
      return false;
    }

    // Any vended token blocks every download, whatever its position, unless the exemption below
    // applies.
    return mPauseTokenVendor.hasAnyVendedTokens();
  }

  private boolean shouldIgnorePauseToken(@Nonnull final PlaybackDownload nextDownload) {
    final boolean ignorePauseToken;
    if (allowRetryForDownloadRegardlessNetworkType(nextDownload)) {
      // The pause token is ignored only for a completed download that also carries an error code;
      // every other download honours it.
      ignorePauseToken = nextDownload.getErrorCode().isPresent();
    } else {
      ignorePauseToken = false;
    }

    PlayerDLog.logf("DWNLD DownloadQueue should ignore pause token: %b",
        ignorePauseToken);
    return ignorePauseToken;
  }

  private boolean allowRetryForDownloadRegardlessNetworkType(@Nonnull final PlaybackDownload playbackDownload) {
    return playbackDownload.isCompleted();
  }

  private boolean canRetryErroredDownload(@Nonnull final PlaybackDownload nextDownload) {
    return false;
  }

  private boolean shouldWait(@Nonnull PlaybackDownload playbackDownload) {
    return false;
  }
}
