/*
 * Holds download requests grouped by priority tier until they are taken for submission, and locks
 * every change to the multimap on that multimap. Each request is filed under the tier of the
 * priority it had when enqueued, and that priority is recorded on the request so removal finds the
 * right list. Normally dequeue returns the smallest priority overall. In restricted mode it
 * prefers auxiliary requests that can finish within spare primary buffer, then primary, then
 * secondary, then background requests that fit. Spare buffer is the tracker's current primary
 * buffer minus a threshold, and download time is estimated by the tracker from each priority's
 * approximate size.
 */
package com.amazon.avod.media.downloadservice.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadRequestPriority;
import com.amazon.avod.media.downloadservice.PriorityTier;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Internal queue for tracking download requests prior to submission.
 */
class DownloadServiceQueue {
    private static final int INITIAL_LIST_CAPACITY = 10;
    /**
     * Keyed by tier and sized for one list per PriorityTier value, each starting with room for 10
     * requests. Lists keep insertion order.
     */
    private final ListMultimap<PriorityTier, DownloadRequest> mQueuedRequests = 
            ArrayListMultimap.create(PriorityTier.values().length, INITIAL_LIST_CAPACITY);
    
    /**
     * Orders by DownloadRequestPriority's natural order. Collections.min with this comparator
     * picks the request the queue treats as next.
     */
    private final Comparator<DownloadRequest> mRequestComparator = new Comparator<DownloadRequest>() {
        @Override
        public int compare(final DownloadRequest lhs, final DownloadRequest rhs) {
            return lhs.getPriority().compareTo(rhs.getPriority());
        }
    };
    
    /**
     * Set by restrictBackgroundDownloads and read inside dequeue. It switches dequeue between a
     * plain minimum and findNextRestrictedRequest.
     */
    private boolean mRestrictBackgroundDownloads = false;
    /**
     * Volatile because areSecondaryDownloadsEnabled reads it without taking the queue lock.
     */
    private volatile boolean mEnableSecondaryDownloads = true;
    
    private final long mVODThresholdPrimaryBufferLengthInNanoseconds;
    private final float mLivePrimaryBufferFillRatioBeforeSecondaryDownloads;
    private final DownloadServiceStatisticsTracker mDownloadServiceStatsTracker;

    public DownloadServiceQueue(final @Nonnull TimeSpan primaryBufferThreshold,
                                final float livePrimaryBufferFillRatioBeforeSecondaryDownloads,
                                final @Nonnull DownloadServiceStatisticsTracker downloadServiceStatsTracker) {
        // Stored in nanoseconds so it compares directly with the tracker's buffer lengths.
        mVODThresholdPrimaryBufferLengthInNanoseconds = primaryBufferThreshold.getTotalNanoSeconds();
        mLivePrimaryBufferFillRatioBeforeSecondaryDownloads = livePrimaryBufferFillRatioBeforeSecondaryDownloads;
        mDownloadServiceStatsTracker = downloadServiceStatsTracker;
    }
    
    /**
     * Method to enqueue a request into the queue
     * @param request The request to enqueue
     */
    public void enqueue(final @Nonnull DownloadRequest request) {
        Preconditions.checkNotNull(request);
        
        synchronized (mQueuedRequests) {
            final DownloadRequestPriority priority = request.getPriority();
            // Filed under the current tier. The recorded enqueue priority below is what remove,
            // dequeue and dequeueByPriority use to find it again.
            mQueuedRequests.put(priority.getTier(), request);
            
            // Mark down the priority at which this request was enqueued, to ensure proper cleanup
            // in case the priority changes between enqueuing and dequeuing.
            request.setEnqueuePriority(priority);
        }
    }
    
    /**
     * @param request valid request to remove, cannot be {@code null}.
     * @return boolean whether job was successfully removed.
     */
    public boolean remove(final @Nonnull DownloadRequest request) {
        Preconditions.checkNotNull(request);
        
        synchronized (mQueuedRequests) {
            // Looks up the enqueue-time tier, not the current one. Returns false when the request
            // is not in that tier's list.
            return mQueuedRequests.remove(request.getEnqueuePriority().getTier(), request);
        }
    }
    
    /**
     * Simple accessor methods
     */
    public boolean isEmpty() {
        synchronized (mQueuedRequests) {
            return mQueuedRequests.isEmpty();
        }
    }
    
    /**
     * @return {@code true} if no job of the specified tier is enqueued.
     */
    private boolean isPriorityEmpty(final @Nonnull PriorityTier priorityTier) {
        Preconditions.checkNotNull(priorityTier, "priorityTier");
         
        synchronized (mQueuedRequests) {
            return mQueuedRequests.get(priorityTier).isEmpty();
        }
    }
    
    public @Nullable DownloadRequest dequeue() {
        synchronized (mQueuedRequests) {
            // isEmpty takes the same lock again. Java monitors are reentrant, so this does not
            // block.
            if (isEmpty()) {
                return null;
            }

            final DownloadRequest request;
            if (mRestrictBackgroundDownloads) {
                request = findNextRestrictedRequest();
            } else {
                // Searches all tiers together. On equal priorities Collections.min keeps the first
                // one it meets.
                request = Collections.min(mQueuedRequests.values(), mRequestComparator);
            }

            // The restricted path can return null on a non-empty queue, for example when only
            // background requests remain and the margin is 0. Then nothing is removed and null is
            // returned.
            if (null != request) {
                final PriorityTier tier = request.getPriority().getTier();
                // Only the two auxiliary tiers are logged, along with queue size, buffer and
                // average bandwidth at the moment of submission.
                if (tier == PriorityTier.AUXILIARY || tier == PriorityTier.AUXILIARY_REQUIRED) {
                    PlayerDLog.devf("Submitting auxiliary request: %s, Queue: %d, Buffer: %s, Bandwidth(KBps): %s, Restricted: %s, URL: %s",
                            request.getPriority(),
                            mQueuedRequests.size(),
                            mDownloadServiceStatsTracker.getPrimaryContentBufferLengthInNanos(),
                            DataUnit.BITS.toKiloBytes(mDownloadServiceStatsTracker.getBandwidthStatistics().getAverage()),
                            mRestrictBackgroundDownloads,
                            request.getUrl());
                }
                // Removal uses the enqueue-time tier because the request's current priority may
                // now map to a different list.
                mQueuedRequests.remove(request.getEnqueuePriority().getTier(), request);
            }
            return request;
        }
    }

    @Nonnull
    public Collection<DownloadRequest> dequeue(final @Nonnull PriorityTier priorityTier) {
        Preconditions.checkNotNull(priorityTier, "priorityTier");

        synchronized (mQueuedRequests) {
            // Removes and returns the whole list for that tier, or an empty collection when none
            // are queued. The key matches because requests are filed by enqueue-time tier.
            return mQueuedRequests.removeAll(priorityTier);
        }
    }
    
    /**
     * Pop one available request matching the priority in top of the queue.
     * @param priorityTier the tier to pull.
     * @return a request matching the priority or null if no more requests are immediately available. 
     */
    public @Nullable DownloadRequest dequeueByPriority(final @Nonnull PriorityTier priorityTier) {
        Preconditions.checkNotNull(priorityTier, "priorityTier");
        
        synchronized(mQueuedRequests) {
            if (isEmpty() || isPriorityEmpty(priorityTier)) {
                return null;
            }

            // Takes the earliest-enqueued request in the tier, not the smallest priority, which
            // differs from dequeue.
            final DownloadRequest request = mQueuedRequests.get(priorityTier).get(0);

            if (null != request) {
                final PriorityTier tier = request.getPriority().getTier();
                if (tier == PriorityTier.AUXILIARY || tier == PriorityTier.AUXILIARY_REQUIRED) {
                    PlayerDLog.devf("Submitting auxiliary request: %s, Queue: %d, Buffer: %s, Bandwidth(KBps): %s, Restricted: %s, URL: %s",
                            request.getPriority(),
                            mQueuedRequests.size(),
                            mDownloadServiceStatsTracker.getPrimaryContentBufferLengthInNanos(),
                            DataUnit.BITS.toKiloBytes(mDownloadServiceStatsTracker.getBandwidthStatistics().getAverage()),
                            mRestrictBackgroundDownloads,
                            request.getUrl());
                }
                mQueuedRequests.remove(request.getEnqueuePriority().getTier(), request);
            }
            return request;
        }
    }
    
    public void restrictBackgroundDownloads(final boolean restrictBackgroundDownloads) {
        mRestrictBackgroundDownloads = restrictBackgroundDownloads;
    }

    public void enableSecondaryDownloads(final boolean enableSecondaryDownloads) {
        mEnableSecondaryDownloads = enableSecondaryDownloads;
    }

    public boolean areSecondaryDownloadsEnabled() {
        return mEnableSecondaryDownloads;
    }

    private long getPrimaryContentBufferThresholdInNanoseconds() {
        final long maxPrimaryContentBufferLengthInNanoseconds = mDownloadServiceStatsTracker.getMaxPrimaryContentBufferLengthInNanoseconds();
        // -1 means no maximum primary buffer length is known
        if (maxPrimaryContentBufferLengthInNanoseconds != -1L) {
            // Example: a 30 s maximum times 0.8 gives 24 s, and the minimum with a 20 s VOD
            // threshold gives 20 s. A 10 s maximum gives 8 s. The cast truncates the float product
            // toward zero.
            return Math.min((long) (maxPrimaryContentBufferLengthInNanoseconds * mLivePrimaryBufferFillRatioBeforeSecondaryDownloads), mVODThresholdPrimaryBufferLengthInNanoseconds);
        } else {
            return mVODThresholdPrimaryBufferLengthInNanoseconds;
        }
    }
    
    @Nullable
    private DownloadRequest findNextRestrictedRequest() {
        // Margin example: a 26 s buffer over a 20 s threshold leaves 6 s. Any buffer at or below
        // the threshold gives 0, and with a margin of 0 every margin-limited lookup below returns
        // null.
        synchronized (mQueuedRequests) {
            // Primary buffer in excess of the threshold, available for secondary downloads.
            final long excessBufferMarginForSecondary = Math.max(mDownloadServiceStatsTracker.getPrimaryContentBufferLengthInNanos() -
                            getPrimaryContentBufferThresholdInNanoseconds(), 0L);

            // When secondary downloads are disabled, only required auxiliary downloads are considered.
            final DownloadRequest auxiliaryRequest;
            if (mEnableSecondaryDownloads) {
                // Both auxiliary lists are pooled and sorted together, so the smallest priority
                // across them that fits the margin wins.
                auxiliaryRequest = highestPriorityDownloadableRequest(excessBufferMarginForSecondary,
                        PriorityTier.AUXILIARY, PriorityTier.AUXILIARY_REQUIRED);
            } else {
                auxiliaryRequest = highestPriorityDownloadableRequest(excessBufferMarginForSecondary,
                        PriorityTier.AUXILIARY_REQUIRED);
            }

            if (auxiliaryRequest != null) {
                return auxiliaryRequest;
            }

            // Primary and then secondary requests are returned whenever present, regardless of the
            // margin.
            final List<DownloadRequest> ftuiRequestList = mQueuedRequests.get(PriorityTier.PRIMARY);
            if (!ftuiRequestList.isEmpty()) {
                return Collections.min(ftuiRequestList, mRequestComparator);
            }
            final List<DownloadRequest> secondaryRequestList = mQueuedRequests.get(PriorityTier.SECONDARY);
            if (!secondaryRequestList.isEmpty()) {
                return Collections.min(secondaryRequestList, mRequestComparator);
            }

            // Background downloads are only considered when secondary downloads are enabled
            if (mEnableSecondaryDownloads) {
                // Background requests, like auxiliary ones, must fit within the margin.
                return highestPriorityDownloadableRequest(excessBufferMarginForSecondary, PriorityTier.BACKGROUND);
            }

            return null;
        }
    }
    
    /**
     * @return whether a given request is predicted to finish downloading successfully.
     */
    private boolean requestWillDownloadInTime(final DownloadRequest request, final long excessBufferMarginForSecondaryNanos) {
        synchronized (mQueuedRequests) {
            // The estimate is based on the priority's approximate size in bytes, not the actual
            // response size.
            final long estimatedDownloadTime = mDownloadServiceStatsTracker.estimateDownloadTimeInNanos(
                    request.getPriority().getApprxSizeBytes());
            // The comparison is strict, so an estimate exactly equal to the margin does not
            // qualify.
            return excessBufferMarginForSecondaryNanos > estimatedDownloadTime;           
        }
    }

    /**
     * @return the 'highest' priority request from among the specified tiers qualified to download within buffer constraint
     */
    @Nullable
    private DownloadRequest highestPriorityDownloadableRequest(final long maxAllowedDownloadTimeNanos, final PriorityTier... tiers) {
        // The requests are copied into a new list so sorting does not reorder the multimap's
        // lists. This method takes no lock itself; its only caller, findNextRestrictedRequest,
        // already holds it.
        final List<DownloadRequest> consideredRequests = new ArrayList<DownloadRequest>();

        for (final PriorityTier tier : tiers) {
            consideredRequests.addAll(mQueuedRequests.get(tier));
        }

        // Returning early on a margin of 0 or less skips the sort and the estimates.
        if (consideredRequests.isEmpty() || maxAllowedDownloadTimeNanos <= 0) {
            return null;
        }

        Collections.sort(consideredRequests, mRequestComparator);

        // Checks requests in priority order and returns the first that fits. A large high-priority
        // request that would not finish is passed over for a smaller lower-priority one.
        for (final DownloadRequest request: consideredRequests) {
            if (requestWillDownloadInTime(request, maxAllowedDownloadTimeNanos)) {
                return request;
            }
        }

        return null;
    }
}
