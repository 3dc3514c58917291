package com.amazon.avod.userdownload.internal;

import com.amazon.avod.userdownload.PlaybackDownload;
import com.amazon.avod.userdownload.filter.PlaybackDownloadFilter;
import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Ints;

import java.io.Serializable;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builds the download and deletion queues over one persistence store. DOWNLOAD_STATES and
 * DELETE_STATES come from BaseDownloadQueueFactory, and each queue re-reads persistence on every
 * snapshot.
 */
public class PlaybackDownloadQueueFactory extends BaseDownloadQueueFactory {

  private static final PlaybackDownloadFilter DOWNLOAD_STATE_FILTER =
      PlaybackDownloadFilter.newMatchingStateFilter(DOWNLOAD_STATES);
  private static final PlaybackDownloadFilter DELETE_STATE_FILTER =
      PlaybackDownloadFilter.newMatchingStateFilter(DELETE_STATES);
  /**
   * One comparator instance serves every queue because it holds no state.
   */
  private static final Ordering<PlaybackDownload> QUEUE_POSITION_COMPARATOR =
      new QueuePositionComparator();

  private final PlaybackDownloadPersistence mDownloadPersistence;

  public PlaybackDownloadQueueFactory(@Nonnull final PlaybackDownloadPersistence downloadPersistence) {
    mDownloadPersistence = Preconditions.checkNotNull(downloadPersistence, "downloadPersistence");
  }

  /**
   * Return a new instance of the download queue ordered by queue position.
   */
  @Nonnull
  public PlaybackDownloadQueue newDownloadQueue() {
    return new PlaybackDownloadQueue() {
      @Override
      @Nonnull
      PlaybackDownloadFilter getQueueFilter() {
        return DOWNLOAD_STATE_FILTER;
      }

      @Override
      @Nonnull
      Ordering<PlaybackDownload> getQueueComparator() {
        return QUEUE_POSITION_COMPARATOR;
      }
    };
  }

  /**
   * Return a new instance of the deletion queue ordered by queue position.
   */
  @Nonnull
  public PlaybackDownloadQueue newDeletionQueue() {
    return new PlaybackDownloadQueue() {
      @Override
      @Nonnull
      PlaybackDownloadFilter getQueueFilter() {
        return DELETE_STATE_FILTER;
      }

      @Override
      @Nonnull
      Ordering<PlaybackDownload> getQueueComparator() {
        return QUEUE_POSITION_COMPARATOR;
      }
    };
  }

  private static class QueuePositionComparator extends Ordering<PlaybackDownload> implements Serializable {
    @Override
    public int compare(@Nullable final PlaybackDownload p1, @Nullable final PlaybackDownload p2) {
      // A null download sorts as position 0. Ints.compare avoids the overflow that subtracting
      // positions could cause. Promoted downloads get negative positions, so -2 and -1 sort ahead
      // of 0 and 3.
      return Ints.compare((p1 == null ? 0 : p1.getQueuePosition()), (p2 == null ? 0 : p2.getQueuePosition()));
    }
  }

  /**
   * A base download queue that is defined by a given {@link com.amazon.avod.userdownload.filter.PlaybackDownloadFilter}
   * and {@link com.google.common.collect.Ordering}.
   */
  public abstract class PlaybackDownloadQueue {
    /**
     * Return a snapshot of the playback download queue: all persisted downloads matching the queue filter,
     * sorted by the queue comparator.
     */
    @Nonnull
    public ImmutableList<PlaybackDownload> getQueueSnapshot() {
      // Collections2.filter gives a lazy view. immutableSortedCopy then copies it once, so later
      // persistence changes don't alter a snapshot already handed out.
      final Collection<PlaybackDownload> allDownloads = Collections2.filter(
          mDownloadPersistence.getAllDownloads(), getQueueFilter());
      return getQueueComparator().immutableSortedCopy(allDownloads);
    }

    /**
     * Returns true if the given user download is currently within the queue snapshot. It is the
     * responsibility of the caller to make sure the fresh user download has been fetched in case
     * the object has become stale.
     */
    public boolean isInQueue(@Nonnull final PlaybackDownload userDownload) {
      // Only the queue filter is checked, not persistence, so a stale object is judged by its old
      // state.
      return getQueueFilter().apply(userDownload);
    }

    @Nonnull
    abstract Ordering<PlaybackDownload> getQueueComparator();

    @Nonnull
    abstract PlaybackDownloadFilter getQueueFilter();
  }
}
