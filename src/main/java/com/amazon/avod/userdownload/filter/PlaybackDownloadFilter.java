/*
 * Builds yes/no tests over PlaybackDownload objects that select downloads by owner, DRM asset id,
 * state, error code or object equality, and combines them with Guava's and/not and constant
 * predicates. The nested implementations are private, so callers get filters only through the
 * static factory methods. Composite results wrap a Guava Predicate back into this abstract type,
 * so they can be nested again. Each filter holds only values fixed at construction and throws
 * NullPointerException when given a null download.
 */
package com.amazon.avod.userdownload.filter;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.userdownload.PlaybackDownload;
import com.amazon.avod.userdownload.UserDownloadState;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * A filter class used for inspecting {@link PlaybackDownload}s. This composes Guava {@link Predicate}s.
 */
public abstract class PlaybackDownloadFilter implements Predicate<PlaybackDownload> {

    @Nonnull
    public static PlaybackDownloadFilter newOwnerIdFilter(final @Nonnull String ownerId) {
        // Compares the owner id with download.getSessionContext(); a null ownerId fails fast in
        // the constructor rather than at apply time.
        return new SessionContextFilter(ownerId);
    }

    @Nonnull
    public static PlaybackDownloadFilter newDrmAssetIdFilter(final @Nonnull String drmAssetId) {
        // A download matches only when its DRM asset id is present and equal; an absent id never
        // matches because the stored id cannot be null.
        return new DrmAssetIdFilter(drmAssetId);
    }

    @Nonnull
    public static PlaybackDownloadFilter newMatchingStateFilter(final @Nonnull UserDownloadState... states) {
        // Copying into an ImmutableSet drops duplicate states and rejects null elements; passing
        // no states yields a filter that matches nothing.
        return new StateBasedFilter(ImmutableSet.copyOf(states));
    }

    @Nonnull
    public static PlaybackDownloadFilter newMatchingStateFilter(final @Nonnull Iterable<UserDownloadState> states) {
        // The states are copied, so later changes to the source iterable do not affect the filter.
        return new StateBasedFilter(ImmutableSet.copyOf(states));
    }

    @Nonnull
    public static PlaybackDownloadFilter newMediaErrorCodeFilter(final @Nonnull MediaErrorCode... errorCodes) {
        // Downloads without an error code never match; with no codes given, nothing matches.
        return new ErrorCodeFilter(ImmutableSet.copyOf(errorCodes));
    }

    @Nonnull
    public static PlaybackDownloadFilter matches(final @Nonnull PlaybackDownload download) {
        // Matching relies on PlaybackDownload.equals, so it follows whatever equality that class
        // defines.
        return new DownloadFilter(download);
    }

    @Nonnull
    public static PlaybackDownloadFilter and(final @Nonnull PlaybackDownloadFilter... filters) {
        // Guava's and evaluates the filters in argument order and stops at the first false, so
        // cheaper filters belong first; with no filters the result accepts every download.
        Predicate<PlaybackDownload> predicate = Predicates.and(filters);
        return new DownloadPredicateWrapper(predicate);
    }

    @Nonnull
    public static PlaybackDownloadFilter not(final @Nonnull PlaybackDownloadFilter filter) {
        // The wrapper null-checks the download before the negated filter runs, so a null is
        // rejected rather than inverted.
        Predicate<PlaybackDownload> predicate = Predicates.not(filter);
        return new DownloadPredicateWrapper(predicate);
    }

    @Nonnull
    public static PlaybackDownloadFilter acceptAll() {
        // Still throws on a null download, like every filter here.
        return new DownloadPredicateWrapper(Predicates.<PlaybackDownload>alwaysTrue());
    }

    @Nonnull
    public static PlaybackDownloadFilter rejectAll() {
        return new DownloadPredicateWrapper(Predicates.<PlaybackDownload>alwaysFalse());
    }

    /**
     * Implementations in this class reject a null download with NullPointerException before
     * testing it.
     */
    @Override
    public abstract boolean apply(final PlaybackDownload download);

    /**
     * A {@link PlaybackDownloadFilter} implementation that does a check based on a given owner identifier.
     */
    private static class SessionContextFilter extends PlaybackDownloadFilter {

        private final String mDownloadOwnerId;

        SessionContextFilter(final @Nonnull String ownerId) {
            mDownloadOwnerId = Preconditions.checkNotNull(ownerId, "downloadOwnerId");
        }

        @Override
        public boolean apply(final @Nonnull PlaybackDownload download) {
            Preconditions.checkNotNull(download, "download");
            // Objects.equal tolerates a null session context and returns false, because the stored
            // owner id is never null.
            return Objects.equal(mDownloadOwnerId, download.getSessionContext());
        }
    }

    /**
     * A {@link PlaybackDownloadFilter} implementation that does a check based on a given DRM asset identifier.
     */
    private static class DrmAssetIdFilter extends PlaybackDownloadFilter {

        private final String mDrmAssetId;

        DrmAssetIdFilter(final @Nonnull String drmAssetId) {
            mDrmAssetId = Preconditions.checkNotNull(drmAssetId, "drmAssetId");
        }

        @Override
        public boolean apply(final @Nonnull PlaybackDownload download) {
            Preconditions.checkNotNull(download, "download");
            // orNull turns an absent id into null, and equals(null) is false, so no Optional
            // exception can occur.
            return mDrmAssetId.equals(download.getDrmAssetId().orNull());
        }
    }

    /**
     * A {@link PlaybackDownloadFilter} implementation that does a check based on a set of filter states.
     */
    private static class StateBasedFilter extends PlaybackDownloadFilter {

        private final ImmutableSet<UserDownloadState> mStates;

        StateBasedFilter(final @Nonnull ImmutableSet<UserDownloadState> states) {
            mStates = Preconditions.checkNotNull(states, "states");
        }

        @Override
        public boolean apply(final @Nonnull PlaybackDownload download) {
            Preconditions.checkNotNull(download, "download");
            return mStates.contains(download.getState());
        }
    }

    /**
     * A {@link PlaybackDownloadFilter} implementation that does a check based on a set of error codes.
     */
    private static class ErrorCodeFilter extends PlaybackDownloadFilter {

        private final ImmutableSet<MediaErrorCode> mMediaErrorCodes;

        ErrorCodeFilter(final @Nonnull ImmutableSet<MediaErrorCode> mediaErrorCodes) {
            mMediaErrorCodes = Preconditions.checkNotNull(mediaErrorCodes, "mediaErrorCodes");
        }


        @Override
        public boolean apply(final @Nonnull PlaybackDownload download) {
            Preconditions.checkNotNull(download, "download");
            // Guards get(), which would throw IllegalStateException on an absent error code.
            if (!download.getErrorCode().isPresent()) {
                return false;
            }
            return mMediaErrorCodes.contains(download.getErrorCode().get());
        }
    }

    /**
     * A {@link PlaybackDownloadFilter} implementation that does a check for a given {@link PlaybackDownload} instance.
     */
    private static class DownloadFilter extends PlaybackDownloadFilter {

        private final PlaybackDownload mDownload;

        DownloadFilter(final @Nonnull PlaybackDownload download) {
            mDownload = Preconditions.checkNotNull(download, "download");
        }

        @Override
        public boolean apply(final @Nonnull PlaybackDownload download) {
            Preconditions.checkNotNull(download, "download");
            // Equality is checked from the argument's side, against the download captured at
            // construction.
            return download.equals(mDownload);
        }
    }

    /**
     * A {@link PlaybackDownloadFilter} implementation that wraps a {@link Predicate} instance.
     */
    private static class DownloadPredicateWrapper extends PlaybackDownloadFilter {

        private final Predicate<PlaybackDownload> mPredicate;

        DownloadPredicateWrapper(final @Nonnull Predicate<PlaybackDownload> predicate) {
            mPredicate = Preconditions.checkNotNull(predicate, "predicate");
        }

        @Override
        public boolean apply(final @Nonnull PlaybackDownload download) {
            Preconditions.checkNotNull(download, "download");
            // Delegates only after the null check, so wrapped Guava predicates never see null.
            return mPredicate.apply(download);
        }
    }
}
