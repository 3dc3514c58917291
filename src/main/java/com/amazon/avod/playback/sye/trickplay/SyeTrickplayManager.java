/*
 * Fetches trickplay thumbnails from the player for the current live domain. A caller first calls
 * startCaching, which asks the player to cache thumbnails from the domain's server start time over
 * a bounded window. Later lookups ask the player for the sample at a timecode and either return
 * the raw bitmap or wrap it with its server time. Each outcome of startCaching, cached or skipped,
 * is reported to the trickplay logger.
 */
package com.amazon.avod.playback.sye.trickplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.amazon.avod.content.image.DrawableTrickplayImage;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.sye.domain.SyeDomainVendingMachine;
import com.amazon.avod.qahooks.TrickplayLogger;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.sye.ThumbnailSample;
import com.amazon.sye.ThumbnailSampleKt;
import com.amazon.sye.player.ISyePlayer;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SyeTrickplayManager implements TrickplayManager {
    private final Context mContext;
    private final ISyePlayer mSyePlayer;
    private final SyeDomainVendingMachine mSyeDomainVendingMachine;
    private final TimeSpan mDurationSafetyThreshold;
    private final TimeSpan mMaxCacheDuration;

    public SyeTrickplayManager(@Nonnull final Context context, @Nonnull final ISyePlayer syePlayer,
            @Nonnull final SyeDomainVendingMachine syeDomainVendingMachine) {
        this(context, syePlayer, syeDomainVendingMachine, SyeTrickplayConfig.getInstance().getDurationSafetyThreshold(),
                SyeTrickplayConfig.getInstance().getMaxDuration());
    }

    /**
     * Takes the threshold and cap directly, so a caller can supply values other than the shared
     * configuration.
     */
    SyeTrickplayManager(@Nonnull final Context context, @Nonnull final ISyePlayer syePlayer,
            @Nonnull final SyeDomainVendingMachine syeDomainVendingMachine, @Nonnull final TimeSpan durationSafetyThreshold,
            @Nonnull final TimeSpan maxCacheDuration) {
        mContext = Preconditions.checkNotNull(context, "context");
        mSyePlayer = Preconditions.checkNotNull(syePlayer, "syePlayer");
        mSyeDomainVendingMachine = Preconditions.checkNotNull(syeDomainVendingMachine, "syeDomainVendingMachine");
        mDurationSafetyThreshold = Preconditions.checkNotNull(durationSafetyThreshold, "durationSafetyThreshold");
        mMaxCacheDuration = Preconditions.checkNotNull(maxCacheDuration, "maxCacheDuration");
    }

    /**
     * Each currentSyeDomain call is made separately, so the three values are assumed to come from
     * the same domain.
     */
    @Override
    public void startCaching() {
        final long syeServerStartTimeMillis = mSyeDomainVendingMachine.currentSyeDomain().getStartUtcMillis();
        final long syeDurationMillis = mSyeDomainVendingMachine.currentSyeDomain().getDurationMillis();
        final long syeDvrWindowSize = mSyeDomainVendingMachine.currentSyeDomain().getLiveLookbackMetadata().getLegacyLiveLookbackMillis();
        //If the legacyLiveLookbackMillis field has been set to 0 it means that there is no DVR support.
        if ((int) syeDvrWindowSize != 0) {
            // Limit the cached duration period to a safe range of values.
            final long cacheDurationMillis = Math.min(mMaxCacheDuration.getTotalMilliseconds(),
                    syeDurationMillis + mDurationSafetyThreshold.getTotalMilliseconds());
            PlayerDLog.logf("SyeTrickplayManager: Caching thumbnails with duration %d milliseconds", cacheDurationMillis);
            // The end bound is the start time plus the capped window, both in UTC milliseconds.
            mSyePlayer.cacheThumbnailsForInterval(syeServerStartTimeMillis, syeServerStartTimeMillis + cacheDurationMillis);
            TrickplayLogger.getInstance().onTrickplayDataReported(true);
            return;
        } else {
            PlayerDLog.logf("SyeTrickplayManager: Not caching thumbnailis due to invalid DVR window");
            TrickplayLogger.getInstance().onTrickplayDataReported(false);
        }
    }

    @Override
    @Nullable
    public DrawableTrickplayImage getImageAtTimeCode(final long playerTimecodeMs) {
        // The player is queried on every call, and a missing sample leads to a null result instead
        // of an exception.
        final ThumbnailSample dThumbnail = mSyePlayer.getThumbnail(playerTimecodeMs);

        if (dThumbnail != null) {
            // Pairs the sample's server UTC time with a drawable built from the app resources, so
            // the image carries the timestamp it shows.
            return new DrawableTrickplayImage(dThumbnail.GetUtcServerTimeMillis(),
                    new BitmapDrawable(mContext.getResources(), ThumbnailSampleKt.bitmap(dThumbnail)));
        }

        return null;
    }

    @Override
    @Nullable
    public Bitmap getBitmapAtTimeCode(final long playbackPositionMs) {
        // Returns the same bitmap as getImageAtTimeCode but without the timestamp or drawable
        // wrapper.
        final ThumbnailSample dThumbnail = mSyePlayer.getThumbnail(playbackPositionMs);

        if (dThumbnail != null) {
            return ThumbnailSampleKt.bitmap(dThumbnail);
        }

        return null;
    }
}
