package com.amazon.avod.userdownload.internal;

import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.core.AsinResolver;
import com.amazon.avod.download.DownloadLicenseManager;
import com.amazon.avod.drm.db.DrmPersistenceInfo;
import com.amazon.avod.drm.db.DrmRecord;
import com.amazon.avod.drm.db.DrmStoredRights;
import com.amazon.avod.media.download.error.DownloadExecutionErrorCode;
import com.amazon.avod.media.download.internal.PlaybackDownloadQueueConfig;
import com.amazon.avod.media.framework.error.LicenseQueryException;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.userdownload.PlaybackDownload;
import com.amazon.avod.userdownload.PlaybackDownloadEventReporter;
import com.amazon.avod.userdownload.filter.PlaybackDownloadFilter;
import com.amazon.avod.userdownload.reporting.LicenseOperationCause;
import com.amazon.avod.userdownload.reporting.RightsOperationCause;
import com.amazon.avod.userdownload.rights.RightsManager;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helper class designed to aid {@link PlaybackDownloadQueue} and other license-relate items with {@link PlaybackDownload}-related
 * license/rights operations
 */
public class PlaybackDownloadLicenseHelper {

    @Nonnull private final PlaybackDownloadQueueConfig mConfig;
    @Nonnull private final DownloadLicenseManager mDownloadLicenseManager;
    @Nonnull private final PlaybackDownloadEventReporter mDownloadEventReporter;
    @Nonnull private final RightsManager mRightsManager;

    /**
     * The constructor is package-private; callers outside the package obtain instances through
     * Factory.
     */
    PlaybackDownloadLicenseHelper(
            @Nonnull final PlaybackDownloadQueueConfig config,
            @Nonnull final DownloadLicenseManager downloadLicenseManager,
            @Nonnull final PlaybackDownloadEventReporter playbackDownloadEventReporter,
            @Nonnull final RightsManager rightsManager) {
        mConfig = Preconditions.checkNotNull(config, "config");
        mDownloadEventReporter = Preconditions.checkNotNull(playbackDownloadEventReporter, "playbackDownloadEventReporter");
        mDownloadLicenseManager = Preconditions.checkNotNull(downloadLicenseManager, "downloadLicenseManager");
        mRightsManager = Preconditions.checkNotNull(rightsManager, "rightsManager");
    }

    /**
     * @return {@code true} iff license support is available
     */
    public boolean isLicensingEnabled() {
        return mDownloadLicenseManager.isLicensingEnabled();
    }

    /**
     * @return the results of checking the license for the download with the given ID, or {@code null} if there is no such
     *      license
     */
    @Nullable
    public DrmStoredRights getLicenseState(final String drmAssetId) {
        return mDownloadLicenseManager.getLicenseState(drmAssetId);
    }

    /**
     * Acquires a valid offline license for playback of the given {@link PlaybackDownload}.
     *
     * @param download download to refresh
     * @param licenseOperationCause cause of the refresh attempt
     * @return whether the refresh was even attempted (false if there was no {@link DrmRecord}, no drmAssetId, etc.)
     */
    public boolean refreshLicenseIfAllowed(@Nonnull final PlaybackDownload download,
                                           @Nonnull final LicenseOperationCause licenseOperationCause) throws LicenseQueryException {
        Preconditions.checkNotNull(download, "download");
        Preconditions.checkNotNull(licenseOperationCause, "licenseOperationCause");

        final TraceKey tracer = Profiler.beginTrace(Profiler.TraceLevel.INFO, getTraceName("refreshLicenseIfAllowed"));
        try {
            // This check also guarantees a DRM asset ID is present, which
            // convertToDrmPersistenceInfo requires. Without it, a download lacking the ID would
            // fail with IllegalArgumentException instead of returning false.
            if (!hasRefreshLicensePrerequisites(download)) {
                return false;
            }

            PlayerDLog.devf("DWNLD_SDK Acquiring license for %s", download);

            // An absent session ID is passed as an empty string, never as null.
            mDownloadLicenseManager.refreshLicense(
                    convertToDrmPersistenceInfo(download),
                    download.getSessionId().or(""));
            // The cause is reported only after refreshLicense returns normally. If it throws
            // LicenseQueryException, nothing is reported, but the finally block still ends the
            // trace.
            mDownloadEventReporter.reportOperationWithCause(download, licenseOperationCause);
            return true;
        } finally {
            Profiler.endTrace(tracer);
        }
    }

    /**
     * Refreshes a {@link PlaybackDownload} if needed.
     *
     * @param download Download to refresh.
     * @param licenseOperationCause The reason for the operation (to report)
     * @return Whether the license was refreshed at all (true iff not already healthy and attempted)
     */
    public boolean refreshLicenseIfMissing(@Nonnull final PlaybackDownload download,
                                           @Nonnull final LicenseOperationCause licenseOperationCause) throws LicenseQueryException {
        Preconditions.checkNotNull(download, "download");
        Preconditions.checkNotNull(licenseOperationCause, "licenseOperationCause");

        final TraceKey tracer = Profiler.beginTrace(Profiler.TraceLevel.INFO, getTraceName("refreshLicenseIfMissing"));
        try {
            if (!hasRefreshLicensePrerequisites(download)) {
                return false;
            }

            // Don't refresh it if it's already valid.
            final DrmStoredRights drmStoredRights = mDownloadLicenseManager.getLicenseState(download.getDrmAssetId().get());
            // A null result (no license stored) and a non-playable license are both treated as
            // missing, so both lead to a refresh.
            if (drmStoredRights != null && drmStoredRights.isPlayable()) {
                PlayerDLog.devf("DWNLD_SDK Skipping %s - already healthy", download);
                return false;
            }

            PlayerDLog.devf("DWNLD_SDK Acquiring license for %s", download);

            mDownloadLicenseManager.refreshLicense(
                    convertToDrmPersistenceInfo(download),
                    download.getSessionId().or(""));
            mDownloadEventReporter.reportOperationWithCause(download, licenseOperationCause);
            return true;
        } finally {
            Profiler.endTrace(tracer);
        }
    }

    /**
     * @return {@code true} iff the given download has a DRM record with a playable license
     */
    public static boolean hasPlayableLicense(@Nonnull final PlaybackDownload download) {
        Preconditions.checkNotNull(download, "download");
        // This reads the rights stored on the download's own DRM record, not the license manager's
        // current state. The isPresent() check short-circuits, so get() is never called on an
        // absent record.
        return download.getDrmRecord().isPresent() && download.getDrmRecord().get().getDrmStoredRights().isPlayable();
    }

    public static boolean hasRefreshLicensePrerequisites(@Nonnull final PlaybackDownload download) {
        return checkRefreshLicensePrerequisites(download) == null;
    }

    /**
     * @return {@code null} iff the given download has the prerequistes for an acquireLicense call (manifestURL,
     *      DashMetadata, drmAssetId, etc.).  Otherwise, returns
     *      non-null error describing the deficiency.
     */
    @Nullable
    public static DownloadExecutionErrorCode checkRefreshLicensePrerequisites(@Nonnull final PlaybackDownload download) {
        // The checks run in a fixed order, so when several fields are missing, only the first one
        // found is reported. A missing asset ID wins over a missing record, which wins over a
        // missing URL.
        if (!download.getDrmAssetId().isPresent()) {
            PlayerDLog.devf("DWNLD_SDK Can't refresh license for %s - no DRM asset ID", download);
            return DownloadExecutionErrorCode.MISSING_ASSET_ID;
        }
        if (!download.getDrmRecord().isPresent()) {
            PlayerDLog.devf("DWNLD_SDK Can't refresh license for %s - no DRM record", download);
            return DownloadExecutionErrorCode.MISSING_DRM_RECORD;
        }
        // A missing manifest URL is reported as missing DASH metadata because isDash is derived
        // only from the URL in isUrlDash.
        if (!download.getUrl().isPresent()) {
            PlayerDLog.devf("DWNLD_SDK Can't refresh license for %s - no manifest URL; can't determine isDash", download);
            return DownloadExecutionErrorCode.MISSING_DASH_METADATA;
        }
        return null;
    }

    /**
     * Releases licenses (offline rights) that are tied to the given {@code downloadToBeDeleted}, presumably in
     * preparation for its deletion.
     *
     * @param downloadToBeDeleted the download that will be deleted, thus requiring us to release its DRM rights
     * @param allOtherDownloads all other known-non-deleted downloads; used to ensure we don't remove a license that
     *                          other downloads need
     * @param licenseOperationCause LicenseOperationCause to report when this occurs (in the case of success)
     * @param rightsOperationCause RightsOperationCause to report when this occurs (pass or fail)
     */
    public void releaseRights(
            @Nonnull final PlaybackDownload downloadToBeDeleted,
            @Nonnull final ImmutableSet<PlaybackDownload> allOtherDownloads,
            @Nonnull final LicenseOperationCause licenseOperationCause,
            @Nonnull final RightsOperationCause rightsOperationCause) {
        Preconditions.checkNotNull(downloadToBeDeleted, "download");
        Preconditions.checkNotNull(allOtherDownloads, "allDownloads");

        // Reported up front: this only attests that the release process has started
        mDownloadEventReporter.reportOperationWithCause(downloadToBeDeleted, rightsOperationCause);

        // Without a DRM record there is nothing to remove, so only the dedicated missing-record
        // cause is reported. The caller's licenseOperationCause is not reported in this case.
        final DrmRecord drmRecord = downloadToBeDeleted.getDrmRecord().orNull();
        if (drmRecord == null) {
            mDownloadEventReporter.reportOperationWithCause(downloadToBeDeleted, LicenseOperationCause.LICENSE_REMOVED_MISSING_DRM_RECORD);
            return;
        }

        final String drmAssetId = downloadToBeDeleted.getDrmAssetId().orNull();
        // Any download with a DRM record must also carry an asset ID. If it does not, this throws
        // IllegalStateException after the start of the release has already been reported.
        Preconditions.checkState(null != drmAssetId, "Inconsistent state - PlaybackDownload had drmRecord, but w/o drmAssetId");

        // Retrieve all downloads that share this asset ID.
        final ImmutableSet<DrmPersistenceInfo> downloadsWithSameAssetId = convertToDrmPersistenceInfo(allOtherDownloads, drmAssetId);

        if (downloadsWithSameAssetId.size() > 1) {
            // The license is shared with other downloads of the same asset ID, so don't remove it.
            return;
        }

        // licenseOperationCause is reported only if this removal returns without throwing.
        mDownloadLicenseManager.removeLicense(
                drmAssetId,
                drmRecord.getOfflineKeyId(),
                drmRecord.getDrmScheme(),
                drmRecord.getRendererSchemeType());

        mDownloadEventReporter.reportOperationWithCause(downloadToBeDeleted, licenseOperationCause);
    }

    /**
     * Consumes the download right for {@code downloadToPrepareForStart}, if needed.
     *
     * @param downloadToPrepareForStart download to consume download right for
     */
    public void consumeRightIfNeeded(final @Nonnull PlaybackDownload downloadToPrepareForStart) {
        // No condition is checked here; every call consumes the download right for the title.
        final String titleId = getTitleId(downloadToPrepareForStart);
        final Map<String, String> playbackSessionContext = downloadToPrepareForStart.getPlaybackSessionContext();

        // "consume" just the download right
        mRightsManager.consumeDownloadRight(titleId, playbackSessionContext);
    }

    /**
     * As {@link #convertToDrmPersistenceInfo(Iterable, String)}, but converts all {@link PlaybackDownload}s in the given {@link Iterable}
     * instead of checking for {@link PlaybackDownload}s with a specific drmAssetId.
     * @param allDownloads downloads to convert
     * @return the equivalent set of {@link DrmPersistenceInfo} objects.
     */
    @Nonnull
    public ImmutableSet<DrmPersistenceInfo> convertToDrmPersistenceInfo(
            @Nonnull final Iterable<PlaybackDownload> allDownloads) {
        Preconditions.checkNotNull(allDownloads, "allDownloads");
        final ImmutableSet.Builder<DrmPersistenceInfo> drmPersistenceInfoSet = ImmutableSet.builder();
        for (final PlaybackDownload download : allDownloads) {
            // Downloads without a DRM asset ID are skipped rather than converted, because the
            // single-download converter rejects them. An empty input gives an empty set.
            if (download.getDrmAssetId().isPresent()) {
                drmPersistenceInfoSet.add(convertToDrmPersistenceInfo(download));
            }
        }
        return drmPersistenceInfoSet.build();
    }

    /**
     * Convenience method for {@link #convertToDrmPersistenceInfo(PlaybackDownload)}. But filter out only the downloads that share the same
     * {@code drmAssetId}.
     *
     * @param allDownloads all download
     * @param drmAssetId drmAssetId to match
     * @return all download with the matching {@code drmAssetId}
     */
    @Nonnull
    public ImmutableSet<DrmPersistenceInfo> convertToDrmPersistenceInfo(
            @Nonnull final Iterable<PlaybackDownload> allDownloads,
            @Nonnull final String drmAssetId) {
        Preconditions.checkNotNull(allDownloads, "allDownloads");
        // Filtering happens before conversion, so only downloads matching drmAssetId reach the
        // converter and the result set.
        return convertToDrmPersistenceInfo(Iterables.filter(allDownloads, PlaybackDownloadFilter.newDrmAssetIdFilter(drmAssetId)));
    }

    /**
     * Convert {@link PlaybackDownload} to {@link DrmPersistenceInfo} object. Note some field might be missing in
     * {@link PlaybackDownload}.
     *
     * @param download PlaybackDownload object.
     * @return an equivalent {@link DrmPersistenceInfo} object
     */
    @Nonnull
    private DrmPersistenceInfo convertToDrmPersistenceInfo(@Nonnull final PlaybackDownload download) {
        final Optional<String> drmAssetId = download.getDrmAssetId();
        // This is a precondition for every caller. Public callers either filter on the asset ID or
        // check the refresh prerequisites before calling.
        Preconditions.checkArgument(drmAssetId.isPresent(), "Can't convert download without a drmAssetId to a DrmPersistenceInfo object");

        return new DrmPersistenceInfo(
                download.getAsin(),
                isUrlDash(download.getUrl()),
                drmAssetId.get(),
                download.getDrmRecord(),
                download.getPlayerSDKPlaybackToken(),
                download.getPlaybackSessionContext());
    }

    /**
     * An absent URL gives an absent result rather than false, so "unknown" stays distinct from
     * "not DASH". For example, an absent URL yields Optional.absent(), while a present URL yields
     * Optional.of(ContentUrl.isDashUrl(url)).
     */
    private static Optional<Boolean> isUrlDash(final Optional<String> url) {
        return Optional.fromNullable(url.isPresent() ? ContentUrl.isDashUrl(url.get()) : null);
    }

    @Nonnull
    private static String getTraceName(@Nonnull final String method) {
        // For example, "refreshLicenseIfMissing" becomes
        // "PlaybackDownloadLicenseHelper:refreshLicenseIfMissing".
        return "PlaybackDownloadLicenseHelper:" + method;
    }

    private static String getTitleId(final @Nonnull PlaybackDownload downloadToPrepareForStart) {
        if (AsinResolver.isAsin(downloadToPrepareForStart.getAsin())) {
            return downloadToPrepareForStart.getAsin();
        } else {
            return downloadToPrepareForStart.getAsin();
        }
    }

    /**
     * Factory for {@link PlaybackDownloadLicenseHelper}s. Minimizes some boilerplate passing around a few commonly
     * used components for most callers of this class (e.g. setting up for {@link PlaybackDownloadQueue})
     */
    public static class Factory {
        private final Supplier<PlaybackDownloadSharedComponents> mDownloadSharedComponentsSupplier;

        /**
         * Constructor for this {@link Factory}
         *
         * @param downloadSharedComponentsSupplier supplier for the {@link PlaybackDownloadSharedComponents}
         */
        public Factory(@Nonnull final Supplier<PlaybackDownloadSharedComponents> downloadSharedComponentsSupplier) {
            mDownloadSharedComponentsSupplier = Preconditions.checkNotNull(downloadSharedComponentsSupplier, "sharedComponentsSupplier");
        }

        /**
         * @return a new helper
         */
        @Nonnull
        public PlaybackDownloadLicenseHelper createHelper(
                @Nonnull final DownloadLicenseManager downloadLicenseManager,
                @Nonnull final RightsManager rightsManager) {
            // The queue config and event reporter are read from the supplier on each createHelper
            // call, not captured when the Factory is constructed.
            return new PlaybackDownloadLicenseHelper(
                    mDownloadSharedComponentsSupplier.get().getQueueConfig(),
                    downloadLicenseManager,
                    mDownloadSharedComponentsSupplier.get().getPlaybackDownloadEventReporter(),
                    rightsManager);
        }
    }
}
