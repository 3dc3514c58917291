/*
 * Builds and holds one ad break from an AdBreakInfo. initialize sets the break's absolute and
 * relative start and its position type, then fetches the ad documents. It tries each candidate
 * AdInfo, buffet entries first and the pod last, until one builds its clips without an ads
 * exception, and then sums the clip durations into three totals. Only linear creatives become
 * clips, and each accepted clip is also sorted by clip type into a non-black-frame list, an aux
 * list and, if it carries IVA data, an IVA set. initialize must run before the getters, preload
 * and the event senders, since they read the fields it fills; tracking events go out on the
 * executor, and scheduleAdBreakSeekOver can register a timeline task that jumps playback past the
 * break.
 */
package com.amazon.avod.media.ads.internal;

import com.amazon.avod.ads.IVAErrorCode;
import com.amazon.avod.ads.IvaTrackingErrorCodes;
import com.amazon.avod.ads.api.AdBreakErrorCode;
import com.amazon.avod.ads.api.AdBreakInfo;
import com.amazon.avod.ads.api.AdClipType;
import com.amazon.avod.ads.api.AdInfo;
import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.ads.api.AdNetworkException;
import com.amazon.avod.ads.api.AdParsingException;
import com.amazon.avod.ads.api.AdResolutionException;
import com.amazon.avod.ads.api.AdSkipInfo;
import com.amazon.avod.ads.api.AdTypeException;
import com.amazon.avod.ads.api.Creative;
import com.amazon.avod.ads.api.CreativeLinear;
import com.amazon.avod.ads.api.CreativeType;
import com.amazon.avod.ads.api.ElementNode;
import com.amazon.avod.ads.api.Extension;
import com.amazon.avod.ads.api.livetracking.TemplatedEventTracker;
import com.amazon.avod.ads.parser.parsers.IvaExtensionUnifiedParser;
import com.amazon.avod.ads.parser.parsers.IvaVastExtensionsParser;
import com.amazon.avod.ads.parser.vast.IvaVastException;
import com.amazon.avod.ads.parser.vast.IvaVastExtension;
import com.amazon.avod.ads.parser.vast.iva.v4.IvaVastTemplatizedTracker;
import com.amazon.avod.ads.parser.vmap.VmapTrackingEventType;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdPositionType;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.ads.internal.iva.IvaReportUtil;
import com.amazon.avod.media.ads.internal.ivavod.IvaAdsMetrics;
import com.amazon.avod.media.ads.internal.ivavod.IvaReporter;
import com.amazon.avod.media.ads.internal.ivavod.configurations.IvaVODLinearServerConfig;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.framework.error.GenericMediaException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.QOSCommunicationService;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;
import com.amazon.avod.media.playback.monitoring.TimelineMonitoringTask;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.config.IvaServerConfig;
import com.amazon.avod.playback.event.playback.RetriablePlaybackErrorEvent;
import com.amazon.avod.playback.iva.IvaVODNativeTrackingUrlBuilder;
import com.amazon.avod.playback.player.actions.SeekAction;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidCreativeJSHandler;
import com.amazon.avod.playback.session.iva.simid.IvaAloysiusMetric;
import com.amazon.avod.playback.session.iva.simid.IvaEventReporter;
import com.amazon.avod.playback.session.iva.simid.message.CreativeInitParams;
import com.amazon.avod.pmet.PlaybackPmetMetricReporter;
import com.amazon.avod.pmet.ServerInsertedStreamPmetMetrics;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.video.sdk.player.VideoType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The seek-over and scheduled flags are only ever set to true, while the in-progress flag follows
 * whatever callers pass to setAdBreakInProgress.
 */
public class AdManagerBasedAdBreak
    implements AdBreak
{
    /**
     * Caps the number of linear creatives per displayable ad that become clips; with a cap of 1, a
     * second or third linear creative in the same ad is logged and skipped, while that ad's
     * non-linear creatives are still checked.
     */
    private static final int SUPPORTED_LINEAR_CREATIVES_SIZE = 1;

    /**
     * Only IVA parse errors carrying one of these three codes lead reportIvaNativeTrackingUrl to
     * build and report a tracking URL; any other code is logged and dropped there.
     */
    private static final ImmutableList<IvaTrackingErrorCodes> SUPPORTED_ERROR_CODES_FOR_TRACKING_URLS = ImmutableList.of(
            IVAErrorCode.INVALID_AD_PARAMETERS,
            IVAErrorCode.INVALID_ACTIONABLE_AD,
            IVAErrorCode.INVALID_SFX_INTERACTIVE_CREATIVE_FILE
    );

    /**
     * Set by setIvaCreativeJSHandler; preload passes it to IVA clips only on the webview path and
     * skips webview creative preloading while it is still null.
     */
    private AdClipSimidCreativeJSHandler mAdClipSimidCreativeJSHandler;

    /**
     * All accepted clips of the chosen AdInfo in playback order, black-frame and aux clips
     * included; the duration totals, getAdSystem, the played checks and the aux scans all read
     * this list.
     */
    private final List<AdClip> mClips = Lists.newLinkedList();

    /**
     * Holds accepted clips whose type is neither BLACK_FRAME nor AUX, so aux clips are left out as
     * well as black frames.
     */
    private final List<AdClip> mClipsExcludingBlackFrames = Lists.newLinkedList();

    private final List<AdClip> mAuxClips = Lists.newLinkedList();

    private final AdManagerBasedFactory mAdManagerBasedFactory;

    /**
     * Runs VMAP tracking sends off the caller's thread.
     */
    private final ExecutorService mExecutor;

    private final AdErrorReporter mAdErrorReporter;

    /**
     * Read while building clips for the switch that decides whether a non-linear creative aborts
     * the candidate or is only logged.
     */
    private final AdsConfig mConfig;

    private AdBreakInfo mAdBreakInfo;

    private AdPositionType mAdPositionType;

    /**
     * Break start minus the playback start time given to initialize; zero marks a pre-roll.
     */
    private TimeSpan mRelativePosition;

    /**
     * Break start on the content timeline, from the break offset resolved against the content
     * duration.
     */
    private TimeSpan mAbsolutePosition;

    /**
     * mAbsolutePosition moved past a leading black-frame clip when the first clip is one,
     * otherwise equal to it.
     */
    private TimeSpan mAbsolutePositionExcludingBlackFrames;

    /**
     * Sum of every clip's duration; stays zero when no candidate yields clips.
     */
    private TimeSpan mDuration = TimeSpan.ZERO;

    private TimeSpan mDurationExcludingAux = TimeSpan.ZERO;

    private TimeSpan mDurationExcludingBlackFramesAndAux = TimeSpan.ZERO;

    /**
     * Null until setAdTriggeredTimeStamp is called.
     */
    private TimeSpan mAdTriggeredTimestamp;

    /**
     * Break start minus the aux-free offset given to initialize.
     */
    private TimeSpan mRelativePositionExcludingAux = TimeSpan.ZERO;

    private boolean mAdBreakSeekOverScheduled;

    private boolean mAdBreakScheduled;

    /**
     * Clips whose IVA extension produced creative init params; preload checks membership here to
     * decide whether a clip also preloads its creative.
     */
    private final Set<AdClip> mIvaClips = new HashSet<>();

    /**
     * Set when an AUX clip is accepted and cleared only by clearClips, so it stays false when
     * every candidate failed.
     */
    private boolean mContainsAuxAdClips = false;

    private boolean mIsAdBreakIsInProgress = false;

    private final AdClipMediaFileChooser mMediaFileChooser;

    @Nonnull
    private QOSCommunicationService mQOSCommunicationService;

    /**
     * Milliseconds the seek-over trigger is moved ahead of the break start; the trigger time is
     * clamped at zero.
     */
    private final long mSeekOverAdBreakStartOffsetInMs;

    /**
     * Milliseconds added past the break end to form the seek-over target.
     */
    private final long mSeekOverAdBreakEndOffsetInMs;

    private final AloysiusErrorEventReporter mAloysiusErrorEventReporter;

    /**
     * Master IVA switch; the three flags below are each ANDed with it in the constructor, so none
     * of them can be true while it is false.
     */
    private final boolean mIvaEnabled;

    private final boolean mIvaWebviewEnabled;

    private final boolean mIvaNativeEnabled;

    private final boolean mIvaNativeBaselineCXEnabled;

    private final IvaEventReporter mIvaEventReporter;

    private final IvaReporter mIvaNativeReporter;

    /**
     * Takes every collaborator and config explicitly; the public constructor fills these from
     * shared instances. Each IVA flag is read once here, so later config changes do not reach a
     * break already built.
     */
    AdManagerBasedAdBreak(@Nonnull final AdManagerBasedFactory adManagerBasedFactory,
                          @Nonnull final AdsConfig adsConfig,
                          @Nonnull final ExecutorService executor,
                          @Nonnull final AdErrorReporter adErrorReporter,
                          @Nonnull final AdClipMediaFileChooser mediaFileChooser,
                          @Nonnull final QOSCommunicationService qosCommunicationService,
                          final long seekOverAdBreakStartOffsetInMs,
                          final long seekOverAdBreakEndOffsetInMs,
                          @Nonnull final AloysiusErrorEventReporter aloysiusErrorEventReporter,
                          @Nonnull final IvaServerConfig ivaServerConfig,
                          @Nonnull final IvaVODLinearServerConfig ivaVodLinearServerConfig,
                          @Nonnull final IvaEventReporter ivaEventReporter,
                          @Nonnull final IvaReporter ivaNativeReporter)
    {

        mAdManagerBasedFactory = Preconditions.checkNotNull(adManagerBasedFactory);
        mExecutor = Preconditions.checkNotNull(executor);
        mAdErrorReporter = Preconditions.checkNotNull(adErrorReporter);
        mConfig = Preconditions.checkNotNull(adsConfig);
        mMediaFileChooser = Preconditions.checkNotNull(mediaFileChooser);
        mQOSCommunicationService = Preconditions.checkNotNull(qosCommunicationService, "QOSCommunicationService");

        mSeekOverAdBreakStartOffsetInMs = seekOverAdBreakStartOffsetInMs;
        mSeekOverAdBreakEndOffsetInMs = seekOverAdBreakEndOffsetInMs;
        mAloysiusErrorEventReporter = Preconditions.checkNotNull(aloysiusErrorEventReporter, "aloysiusErrorEventReporter");
        mIvaEnabled = Preconditions.checkNotNull(ivaServerConfig, "ivaServerConfig").getEnableIVA();
        // Because && short-circuits, ivaVodLinearServerConfig is neither null-checked nor read
        // when IVA is disabled.
        mIvaWebviewEnabled = mIvaEnabled && Preconditions.checkNotNull(ivaVodLinearServerConfig, "ivaVodLinearServerConfig").isIvaEnabled();
        mIvaNativeEnabled = mIvaEnabled && Preconditions.checkNotNull(ivaVodLinearServerConfig, "ivaVodLinearServerConfig").isIvaNativeEnabled();
        mIvaNativeBaselineCXEnabled = mIvaEnabled && Preconditions.checkNotNull(ivaVodLinearServerConfig, "ivaVodLinearServerConfig").isIvaNativeBaselineCXEnabled();
        mIvaEventReporter = Preconditions.checkNotNull(ivaEventReporter, "ivaEventReporter");
        mIvaNativeReporter = Preconditions.checkNotNull(ivaNativeReporter, "ivaNativeReporter");
    }

    /**
     * Pulls the ads config, both IVA configs and both IVA reporters from their shared instances,
     * and creates a fresh AdErrorReporter on the same executor used for VMAP events.
     */
    public AdManagerBasedAdBreak(@Nonnull final AdManagerBasedFactory adManagerBasedFactory,
                                 @Nonnull final ExecutorService executor,
                                 @Nonnull final AdClipMediaFileChooser mediaFileChooser,
                                 @Nonnull final QOSCommunicationService qosCommunicationService,
                                 @Nonnull final AloysiusErrorEventReporter aloysiusErrorEventReporter)
    {
        this(adManagerBasedFactory,
                AdsConfig.getInstance(),
                executor,
                new AdErrorReporter(executor),
                mediaFileChooser,
                qosCommunicationService,
                AdsConfig.getInstance().getSeekOverAdBreakStartOffsetInMs(),
                AdsConfig.getInstance().getSeekOverAdBreakEndOffsetInMs(),
                aloysiusErrorEventReporter,
                IvaServerConfig.getInstance(),
                IvaVODLinearServerConfig.INSTANCE,
                IvaEventReporter.getInstance(),
                IvaReporter.INSTANCE);
    }

    /**
     * Fills the break in a fixed order: positions, then ad documents, then clips from the first
     * workable candidate, then duration totals. A failure fetching the documents is reported and
     * rethrown as AdException; a failure on one candidate is reported and the next candidate is
     * tried, so the break can finish with no clips and zero durations without throwing.
     */
    public void initialize(@Nonnull final AdBreakInfo adBreakInfo, @Nonnull TimeSpan contentDuration,
                            @Nonnull final TimeSpan startTime, @Nonnull final  TimeSpan calculateOffsetWithoutAuxAdsTimeSpan) throws MediaException
    {
        mAdBreakInfo = Preconditions.checkNotNull(adBreakInfo);
        // getDuration receives the content length in milliseconds, so the resolved offset may
        // depend on it; the result is kept as whole milliseconds.
        TimeSpan offset = TimeSpan.fromMilliseconds(adBreakInfo.getOffset().getDuration(contentDuration.getTotalMilliseconds()).getTotalMilliseconds());
        mAbsolutePosition = TimeSpan.fromMilliseconds(offset.getTotalMilliseconds());
        // Example: absolute 600000 ms with startTime 120000 ms gives relative 480000 ms. The
        // relative position has to be set before calculateAdPositionType, which reads it.
        mRelativePosition = TimeSpan.difference(mAbsolutePosition, startTime);
        mRelativePositionExcludingAux = TimeSpan.difference(mAbsolutePosition, calculateOffsetWithoutAuxAdsTimeSpan);
        mAdPositionType = calculateAdPositionType(contentDuration);

        try
        {
            // Documents are fetched before any clip work: a network failure maps to
            // DOCUMENT_RETRIVAL_ERROR and a parsing failure to DOCUMENT_EXTRACTION_ERROR, each
            // sent as a VMAP error, posted as a retriable playback error and rethrown.
            mAdBreakInfo.retrieveAdInfo();
        }
        catch (final AdNetworkException e)
        {
            this.sendError(AdBreakErrorCode.DOCUMENT_RETRIVAL_ERROR, null);

            final AdException adException = new AdException(e);
            mQOSCommunicationService.getEventTransport().postEvent(new RetriablePlaybackErrorEvent(TimeSpan.ZERO, adException));
            throw adException;
        }
        catch (final AdParsingException e)
        {
            this.sendError(AdBreakErrorCode.DOCUMENT_EXTRACTION_ERROR, null);
            final AdException adException = new AdException(e);
            mQOSCommunicationService.getEventTransport().postEvent(new RetriablePlaybackErrorEvent(TimeSpan.ZERO, adException));
            throw adException;
        }

        // Use the first ad info whose clips initialize without error
        for (final AdInfo adInfo : getOrderedAdInfos(adBreakInfo))
        {
            try
            {
                // Any ads exception raised while resolving external entities is handled by the
                // same catch blocks as one raised while building clips.
                if (adInfo.hasUnresolvedEntities())
                {
                    adInfo.resolveExternalEntities();
                }
                // initializeClips throws AdTypeException for a non-linear creative
                // unless unsupported creative types are ignored
                initializeClips(adInfo);
                // Success means no exception, even when every linear creative was rejected and
                // mClips is empty, so later candidates are not tried in that case.
                break;
            }
            catch (final AdTypeException adTypeException)
            {
                // Each catch reports its own AdInfoErrorCode against the failing candidate, posts
                // a retriable playback error, logs, and clears clips before the loop moves on.
                mAdErrorReporter.sendError(adInfo, AdInfoErrorCode.AD_TYPE_UNSUPPORTED);
                mQOSCommunicationService.getEventTransport().postEvent(
                        new RetriablePlaybackErrorEvent(TimeSpan.ZERO, new AdException(adTypeException)));
                PlayerDLog.exceptionf(adTypeException);
                // Every clip list, the IVA clip set and the aux flag are cleared here, so a
                // candidate that fails part way leaves no clips behind.
                clearClips();
            }
            catch (final AdResolutionException adResolutionException)
            {
                mAdErrorReporter.sendError(adInfo, AdInfoErrorCode.NO_ADS_AFTER_FOLLOWING_WRAPPER);
                mQOSCommunicationService.getEventTransport().postEvent(
                        new RetriablePlaybackErrorEvent(TimeSpan.ZERO, new AdException(adResolutionException)));
                PlayerDLog.exceptionf(adResolutionException);
                clearClips();
            }
            catch (final AdNetworkException adNetworkException)
            {
                mAdErrorReporter.sendError(adInfo, AdInfoErrorCode.WRAPPER_HTTP_TIMEOUT);
                mQOSCommunicationService.getEventTransport().postEvent(
                        new RetriablePlaybackErrorEvent(TimeSpan.ZERO, new AdException(adNetworkException)));
                PlayerDLog.exceptionf(adNetworkException);
                clearClips();
            }
            catch (final AdParsingException adParsingException)
            {
                mAdErrorReporter.sendError(adInfo, AdInfoErrorCode.GENERAL_WRAPPER_ERROR);
                mQOSCommunicationService.getEventTransport().postEvent(
                        new RetriablePlaybackErrorEvent(TimeSpan.ZERO, new AdException(adParsingException)));
                PlayerDLog.exceptionf(adParsingException);
                clearClips();
            }
            catch (final com.amazon.avod.ads.api.AdException adException)
            {
                // The base ads exception is caught last, so the more specific catches above win;
                // it is wrapped in this package's AdException, a different class of the same
                // simple name.
                mAdErrorReporter.sendError(adInfo, AdInfoErrorCode.UNDEFINED_ERROR);
                mQOSCommunicationService.getEventTransport().postEvent(
                        new RetriablePlaybackErrorEvent(TimeSpan.ZERO, new AdException(adException)));
                PlayerDLog.exceptionf(adException);
                clearClips();
            }
        }

        // Totals come from the final mClips. Example: a 1 s BLACK_FRAME, a 30 s clip of another
        // type and a 15 s AUX clip give duration 46 s, excluding aux 31 s, and excluding black
        // frames and aux 30 s.
        for (final AdClip clip : mClips)
        {
            mDuration = TimeSpan.add(mDuration, clip.getDuration());

            if (!clip.getAdClipType().equals(AdClipType.BLACK_FRAME)
                    && !clip.getAdClipType().equals(AdClipType.AUX)) {
                mDurationExcludingBlackFramesAndAux = TimeSpan.add(mDurationExcludingBlackFramesAndAux, clip.getDuration());
            }

            if (!clip.getAdClipType().equals(AdClipType.AUX))
            {
                mDurationExcludingAux = TimeSpan.add(mDurationExcludingAux, clip.getDuration());
            }
        }

        // Must follow clip building because it inspects the first clip.
        calculateAbsoluteStartPositionExcludingBlackFrames();
    }

    @Nonnull
    @Override
    public TimeSpan getAbsoluteStartTime()
    {
        return mAbsolutePosition;
    }

    @Nonnull
    @Override
    public TimeSpan getAbsoluteStartTimeExcludingBlackFrames()
    {
        // Null before initialize runs.
        return mAbsolutePositionExcludingBlackFrames;
    }

    @Override
    public String getId()
    {
        // Null before initialize sets mAdBreakInfo.
        return (mAdBreakInfo != null) ? mAdBreakInfo.getId() : null;
    }

    @Override
    public List<AdClip> getClips()
    {
        // Read-only view over the live list, so callers see any later rebuild by initialize.
        return Collections.unmodifiableList(mClips);
    }

    @Override
    public List<AdClip> getClipsExcludingBlackFrames()
    {
        return Collections.unmodifiableList(mClipsExcludingBlackFrames);
    }

    @Override
    public List<AdClip> getAuxClips() {
        return Collections.unmodifiableList(mAuxClips);
    }

    @Nonnull
    @Override
    public Set<AdClip> getIvaClips() {
        return Collections.unmodifiableSet(mIvaClips);
    }

    @Override
    public void setIvaCreativeJSHandler(@Nonnull final AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler)
    {
        mAdClipSimidCreativeJSHandler = Preconditions.checkNotNull(adClipSimidCreativeJSHandler, "adClipSimidCreativeJSHandler");
    }

    @Override
    public AdPositionType getAdPositionType()
    {
        return mAdPositionType;
    }

    @Override
    public TimeSpan getDuration()
    {
        return mDuration;
    }

    @Nonnull
    @Override
    public TimeSpan getDurationExcludingAux() {
        return mDurationExcludingAux;
    }

    @Override
    public TimeSpan getDurationExcludingBlackFramesAndAux() {
        return mDurationExcludingBlackFramesAndAux;
    }

    @Nonnull
    @Override
    public TimeSpan getRelativeStartTime()
    {
        return mRelativePosition;
    }

    @Nonnull
    @Override
    public TimeSpan getRelativeStartTimeExcludingAux()
    {
        return mRelativePositionExcludingAux;
    }

    @Nonnull
    @Override
    public TimeSpan getStartTime()
    {
        // Returns the same value as getAbsoluteStartTime.
        return mAbsolutePosition;
    }

    @Override
    public boolean isAdBreakSeekOverScheduled()
    {
        return mAdBreakSeekOverScheduled;
    }

    /**
     * Registers a timeline task that, when playback nears the break, seeks past its end and
     * reports an AdBreakSeekOver metric. The flag is set first, so isAdBreakSeekOverScheduled
     * returns true even if scheduling then throws. The end is computed with getDuration, which
     * includes black-frame and aux clips.
     */
    @Override
    public void scheduleAdBreakSeekOver(final TimeSpan absoluteAdBreakStart,
                                        @Nonnull final VideoPlayer videoPlayer,
                                        @Nonnull final TimelineMonitor timelineMonitor,
                                        @Nonnull final PlaybackEventReporter playbackEventReporter,
                                        @Nonnull final PlaybackPmetMetricReporter pmetMetricReporter) {

        mAdBreakSeekOverScheduled = true;

        final TimeSpan absoluteAdBreakEnd = TimeSpan.add(absoluteAdBreakStart, getDuration());
        PlayerDLog.logf("ServerInsertedPlaybackSession: Scheduling AdBreak seekover. absoluteAdBreakStart: %s, absoluteAdBreakEnd: %s",
                absoluteAdBreakStart, absoluteAdBreakEnd);

        // Example: a start of 600000 ms with a 2000 ms start offset triggers at 598000 ms; a start
        // of 1000 ms with the same offset clamps to 0.
        final TimeSpan adjustedAbsoluteAdBreakStart
                = TimeSpan.fromMilliseconds(Math.max(0, absoluteAdBreakStart.getTotalMilliseconds() - mSeekOverAdBreakStartOffsetInMs));

        // Example: an end of 630000 ms with a 500 ms end offset seeks to 630500 ms; the target is
        // not clamped to the content length.
        final TimeSpan adjustedAbsoluteAdBreakEnd
                = TimeSpan.fromMilliseconds(absoluteAdBreakEnd.getTotalMilliseconds() + mSeekOverAdBreakEndOffsetInMs);

        // Runs later from the timeline monitor; the player, both reporters and both adjusted times
        // are captured now.
        final Runnable seekOverAdBreakAction = () ->
        {
            Preconditions.checkNotNull(videoPlayer, "videoPlayer")
                    .seekToManifestPosition(adjustedAbsoluteAdBreakEnd.getTotalMilliseconds(), SeekAction.SeekCause.AD_SEEK_OVER);

            final String debugMessage = String.format(Locale.US, "ServerInsertedPlaybackSession: Triggering adBreak seekover." +
                            " absoluteAdBreakStart: %s,  absoluteAdBreakEnd: %s," +
                            "  adjustedAbsoluteAdBreakStart: %s,  adjustedAbsoluteAdBreakEnd: %s",
                    absoluteAdBreakStart, absoluteAdBreakEnd, adjustedAbsoluteAdBreakStart, adjustedAbsoluteAdBreakEnd);

            Preconditions.checkNotNull(playbackEventReporter, "playbackEventReporter")
                     .reportMetric("AdEvent",
                                "AdBreakSeekOver", null, debugMessage, null);

            pmetMetricReporter.reportServerInsertedStreamMetrics(
                    ServerInsertedStreamPmetMetrics.AD_BREAK_SEEK_OVER);
        };

        final TimelineMonitoringTask seekOverAdBreakTask =
                new TimelineMonitoringTask(seekOverAdBreakAction, adjustedAbsoluteAdBreakStart, true,
                        false);

        Preconditions.checkNotNull(timelineMonitor, "timelineMonitor").scheduleTask(videoPlayer, seekOverAdBreakTask);
    }

    /**
     * Preloads clips in order, giving each its offset from adBreakStart: the gap from adBreakStart
     * to this break's start, or zero if this break starts at or before it, plus the durations of
     * earlier clips. Example: break at 600000 ms, adBreakStart 590000 ms, clips of 30 s and 15 s
     * get offsets 10 s and 40 s.
     */
    @Override
    public void preload(final TimeSpan adBreakStart, final boolean preloadForClient, final String deviceId)
    {
        TimeSpan adStart = TimeSpan.ZERO;
        if (this.getStartTime().compareTo(adBreakStart) > 0)
        {
            adStart = TimeSpan.difference(this.getStartTime(), adBreakStart);
        }

        for (final AdClip clip : this.getClips())
        {
            clip.preload(adStart, preloadForClient, deviceId);
            adStart = TimeSpan.add(adStart, clip.getDuration());
            PlayerDLog.logf("IVA is ready to preload creatives, IvaEnable: %s, IvaAdClips: %s", mIvaEnabled, mIvaClips);
            // The native path wins when both IVA modes are on; webview preloading needs native off
            // and a handler set, and a clip outside mIvaClips preloads only its media.
            if (mIvaNativeEnabled && mIvaClips.contains(clip))
            {
                PlayerDLog.logf("IVA is ready to preload native creatives, IvaAdClips: %s", mIvaClips);
                // Native creative preloading is given no JS handler.
                clip.preloadCreative(null);
            }
            else if (mIvaWebviewEnabled && !mIvaNativeEnabled && mIvaClips.contains(clip) && mAdClipSimidCreativeJSHandler != null)
            {
                PlayerDLog.logf("IVA is ready to preload webview creatives, IvaAdClips: %s", mIvaClips);
                clip.preloadCreative(mAdClipSimidCreativeJSHandler);
            }
        }
    }

    @Override
    public void sendAdBreakStart()
    {
        this.sendEvent(VmapTrackingEventType.breakStart);
    }

    @Override
    public void sendAdBreakEnd()
    {
        this.sendEvent(VmapTrackingEventType.breakEnd);
    }

    /**
     * errorDescription is not forwarded; only the code goes out as a VMAP error against
     * mAdBreakInfo.
     */
    @Override
    public void sendError(AdBreakErrorCode errorCode, String errorDescription)
    {
        mAdErrorReporter.sendVmapError(mAdBreakInfo, errorCode);
    }

    @Nullable
    @Override
    public String getAdSystem()
    {
        // The first clip speaks for the whole break, even when it is a black-frame or aux clip.
        if (mClips.isEmpty())
        {
            return null;
        }

        return mClips.get(0).getAdSystem();
    }

    /**
     * Returns the first clip in order that is not yet played, or null when all are played or the
     * break is empty.
     */
    @Override
    public AdClip findNextUnplayedClip() {
        for (final AdClip clip : mClips) {
            if (!clip.isPlayed()) {
                return clip;
            }
        }

        return null;
    }

    @Nullable
    @Override
    public AdClip getFirstAuxClip() {
        for (final AdClip clip : mClips) {
            if (clip.getAdClipType().equals(AdClipType.AUX))
            {
                return clip;
            }
        }

        return null;
    }

    /**
     * An empty break counts as played.
     */
    @Override
    public boolean isPlayed()
    {
        for (final AdClip clip : mClips)
        {
            if (!clip.isPlayed())
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Only one leading black frame is skipped; black frames later in the break, or a second one in
     * a row, do not move the start. Example: absolute 600000 ms with a leading 1000 ms black frame
     * gives 601000 ms.
     */
    private void calculateAbsoluteStartPositionExcludingBlackFrames() {
        TimeSpan start = TimeSpan.ZERO;

        if (!mClips.isEmpty() && mClips.get(0).getAdClipType().equals(AdClipType.BLACK_FRAME))
        {
            start = mClips.get(0).getDuration();
        }

        mAbsolutePositionExcludingBlackFrames = TimeSpan.add(mAbsolutePosition, start);
    }

    /**
     * Logs on the calling thread, then sends on the executor so the caller does not wait; a
     * network failure is logged and not retried. It reads mAdBreakInfo, so it only works after
     * initialize.
     */
    private void sendEvent(final VmapTrackingEventType eventType)
    {
        PlayerDLog.logf("Sending VMAP event(%s) for AdBreakId(%s)", eventType, mAdBreakInfo.getId());
        mExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    mAdBreakInfo.sendEvent(eventType);
                }
                catch (final AdNetworkException e)
                {
                    PlayerDLog.exceptionf(e, "Failure to send VMAP event of type: %s", eventType);
                }
            }
        });
    }

    /**
     * Rebuilds the three clip lists from adInfo's displayable ads, threading a running start time
     * through initLinearCreative so each clip begins where the previous linear creative ended. The
     * IVA set and aux flag are not cleared here; initialize's catch blocks clear them on failure.
     * It throws AdTypeException at the first non-linear creative unless the config ignores
     * unsupported types, and clips added before that point stay in the lists until cleared.
     */
    private void initializeClips(final AdInfo adInfo) throws AdTypeException {
        mClips.clear();
        mClipsExcludingBlackFrames.clear();
        mAuxClips.clear();

        // The running start begins at the break's absolute position, so clip starts sit on the
        // content timeline.
        TimeSpan clipBreakStart = getStartTime();
        for (final AdInfo internalAd : adInfo.getDisplayableAds()) {
            final AdSkipInfo parentSkipInfo = internalAd.getParentSkipInfo();
            // Counted per displayable ad, so each ad can contribute at most one linear clip.
            int linearCreativesCount = 0;
            for (final Creative creative : internalAd.getDisplayableCreatives()) {
                if (creative.getCreativeType() == CreativeType.linear) {
                    ++linearCreativesCount;
                    if (linearCreativesCount > SUPPORTED_LINEAR_CREATIVES_SIZE) {
                        PlayerDLog.warnf("Received more than one creative linear %s", internalAd.getDisplayableCreatives());
                        // A skipped creative does not advance clipBreakStart.
                        continue;
                    }
                    clipBreakStart = initLinearCreative(creative, adInfo, parentSkipInfo, clipBreakStart);
                } else {
                    if (!mConfig.getIgnoreUnsupportedCreativeTypes()) {
                        throw new AdTypeException(String.format(Locale.US,
                                "Received a creative that is not a linear: type: %s, adId: %s",
                                creative.getCreativeType(),
                                creative.getAdInfo().getAdId()));
                    } else {
                        PlayerDLog.warnf("Received an unsupported creative type %s", creative.getCreativeType());
                    }
                }
            }
        }

        // An empty result is only logged; initialize still treats this candidate as a success.
        if (mClips.isEmpty()) {
            PlayerDLog.logf("This ad break has no valid ads. AdId: %s", adInfo.getAdId());
        }
    }

    /**
     * Builds one clip from a linear creative and returns where the next clip starts. A clip
     * rejected for having no playable media file or for failing the info URL check still advances
     * the start by its duration, so later clips keep their places on the timeline; a creative that
     * does not cast to CreativeLinear leaves the start unchanged.
     */
    private TimeSpan initLinearCreative(@Nonnull Creative creative,
                                        @Nonnull AdInfo adInfo,
                                        @Nullable final AdSkipInfo parentSkipInfo,
                                        @Nonnull final TimeSpan clipBreakStart) {
        final AdManagerBasedAdClip adClip = mAdManagerBasedFactory.newAdClip();
        final CreativeLinear linear = CastUtils.castTo(creative, CreativeLinear.class);
        if (linear != null) {
            // With IVA on, the extensions are parsed; parseIVAExtension reports any failure itself
            // and returns null, and the clip is still built without IVA data.
            final IvaVastExtension ivaVastExtension = mIvaEnabled ? parseIVAExtension(linear.getExtensions(), adInfo) : null;
            // creativeInitParams is used only below, to decide whether the clip joins mIvaClips.
            CreativeInitParams creativeInitParams = mIvaEnabled ? CreativeInitParams.fromIVAVastExtension(ivaVastExtension) : null;
            adClip.initialize(linear, parentSkipInfo, clipBreakStart, ivaVastExtension, mIvaWebviewEnabled, mIvaNativeEnabled, mIvaNativeBaselineCXEnabled);

            // Duration is read after adClip.initialize, which sets it. Example: start 600000 ms
            // and duration 30000 ms give an end of 630000 ms.
            final TimeSpan clipBreakEnd = TimeSpan.add(clipBreakStart, adClip.getDuration());
            if (!mMediaFileChooser.hasPlayableFile(linear.getMediaFiles())) {
                adClip.sendError(AdInfoErrorCode.MEDIA_FILE_NOT_SUPPORTED);
                return clipBreakEnd;
            }

            if (!adClip.infoUrlIsSafe()) {
                adClip.sendError(AdInfoErrorCode.GENERAL_LINEAR_ERROR);
                return clipBreakEnd;
            }

            // Accepted clips always join mClips; type decides the rest: a BLACK_FRAME clip goes
            // nowhere else, an AUX clip also into mAuxClips, any other into
            // mClipsExcludingBlackFrames.
            mClips.add(adClip);
            if (mIvaEnabled && creativeInitParams != null) {
                // IVA membership is independent of clip type and counts a VAST parser success
                // metric.
                mIvaClips.add((adClip));
                mIvaEventReporter.reportVastEvent(IvaAloysiusMetric.IvaCounterMetric.VAST_PARSER_SUCCESS);
            }
            if (!adClip.getAdClipType().equals(AdClipType.BLACK_FRAME) && !adClip.getAdClipType().equals(AdClipType.AUX)) {
                mClipsExcludingBlackFrames.add(adClip);
            }

            if (adClip.getAdClipType() == AdClipType.AUX) {
                mAuxClips.add(adClip);
                mContainsAuxAdClips = true;
            }

            return clipBreakEnd;
        } else {
            return clipBreakStart;
        }
    }

    /**
     * Classifies by relative start: exactly zero is pre-roll, strictly between zero and the
     * content duration is mid-roll, and anything else, including a negative start or one equal to
     * the content length, is post-roll. Example: relative 480000 ms in 3600000 ms of content is
     * mid-roll.
     */
    private AdPositionType calculateAdPositionType(@Nonnull final TimeSpan contentDuration)
    {
        if (mRelativePosition.isZero())
        {
            return AdPositionType.PRE_ROLL;
        }
        else if (mRelativePosition.greaterThan(TimeSpan.ZERO) && mRelativePosition.lessThan(contentDuration))
        {
            return AdPositionType.MID_ROLL;
        }
        else
        {
            return AdPositionType.POST_ROLL;
        }

    }

    /**
     * Buffet entries come first in their iteration order and the pod, if present, comes last; an
     * empty result leaves initialize with no clips.
     */
    @Nonnull
    private List<AdInfo> getOrderedAdInfos(final AdBreakInfo adBreakInfo)
    {
        final List<AdInfo> adInfos = Lists.newArrayList();
        for (final AdInfo buffetAdInfo : adBreakInfo.getAdBuffet())
        {
            adInfos.add(buffetAdInfo);
        }
        final AdInfo adPod = adBreakInfo.getAdPod();
        if (adPod != null)
        {
            adInfos.add(adPod);
        }
        return adInfos;
    }

    /**
     * Resets every clip collection and the aux flag; durations and positions need no reset here
     * because initialize computes them after the candidate loop.
     */
    private void clearClips()
    {
        mClips.clear();
        mClipsExcludingBlackFrames.clear();
        mAuxClips.clear();
        mIvaClips.clear();
        mContainsAuxAdClips = false;
    }

    @Override
    @Nullable
    public TimeSpan getAdTriggeredTimestamp() {
        return mAdTriggeredTimestamp;
    }

    @Override
    public void setAdTriggeredTimeStamp(@Nonnull final TimeSpan adTriggeredAt) {
        mAdTriggeredTimestamp = Preconditions.checkNotNull(adTriggeredAt, "adTriggeredAt");
    }

    /**
     * Only ever sets the flag to true.
     */
    @Override
    public void adBreakScheduled() {
        mAdBreakScheduled = true;
    }

    @Override
    public boolean containAuxClips() {
        return mContainsAuxAdClips;
    }

    @Override
    public boolean isAdBreakScheduled() {
        return mAdBreakScheduled;
    }

    @Override
    public TimeSpan getRemainingAdDuration(long currentPositionMs) {
        // Subtracts the time elapsed since the break's absolute start from the duration excluding
        // black frames and aux, floored at zero. Example: duration 30000 ms, start 600000 ms,
        // position 610000 ms gives 20000 ms; a position of 590000 ms gives 40000 ms, more than the
        // duration.
        return TimeSpan.fromMilliseconds(Math.max(0, getDurationExcludingBlackFramesAndAux().getTotalMilliseconds() -
           (currentPositionMs - getAbsoluteStartTime().getTotalMilliseconds())));
    }

    /**
     * Returns true for an empty break as well.
     */
    @Override
    public boolean areAllAuxClips() {
        for (final AdClip clip : mClips) {
            if (clip.getAdClipType() != AdClipType.AUX) return false;
        }

        return true;
    }

    /**
     * Scans mClips on every call rather than reading mContainsAuxAdClips.
     */
    @Override
    public boolean hasAuxClip() {
        for (final AdClip clip : mClips) {
            if (clip.getAdClipType() == AdClipType.AUX) return true;
        }

        return false;
    }

    @Override
    public boolean isAdBreakInProgress() {
        return mIsAdBreakIsInProgress;
    }

    @Override
    public void setAdBreakInProgress(boolean adBreakInProgress) {
        mIsAdBreakIsInProgress = adBreakInProgress;
    }


    /**
     * Uses getId, which handles a missing AdBreakInfo, so it can be called before initialize; the
     * start time and position type then print as null.
     */
    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("AdBreak { ");
        stringBuilder.append("Id: ").append(getId());
        stringBuilder.append(", StartTime: ").append(getStartTime());
        stringBuilder.append(", Duration: ").append(getDuration());
        stringBuilder.append(", PositionType: ").append(getAdPositionType());
        return stringBuilder.toString();
    }

    /**
     * Parses IVA data from a linear creative's extensions and returns it, or returns null after
     * reporting any exception. An IvaVastException goes to the native reporter plus a tracking URL
     * when IVA native is on, otherwise to Aloysius, to the ad's IVA error URI when one is present,
     * and to an IVA VAST metric. Any other exception goes to Aloysius, using the class name when a
     * message is null, plus an unknown-exception metric.
     */
    public IvaVastExtension parseIVAExtension(@Nonnull final List<Extension> extensions,
                                              @Nonnull final AdInfo adInfo) {
        try {
            return IvaVastExtensionsParser.parse(extensions);
        } catch (final IvaVastException ivaVastException) {
            final String errorMessage = String.format("IVAVastException: %s with errorMessage: %s and errorCode: %s",
                    ivaVastException.getGenericErrorMessage(), ivaVastException.getErrorMessage(), ivaVastException.getErrorCode());
            PlayerDLog.logf("IVA exception when getting creativeInitParams: %s", errorMessage);
            if (mIvaNativeEnabled) {
                mIvaNativeReporter.reportSpecificCounterMetric(new IvaAdsMetrics.IVA_NATIVE_ERROR(), (IVAErrorCode) ivaVastException.getErrorCode(), VideoType.VOD);
                reportIvaNativeTrackingUrl(extensions, ivaVastException);
            } else {
                mAloysiusErrorEventReporter.reportError(ivaVastException.getGenericErrorMessage(), ivaVastException.getErrorMessage(), false,
                        new GenericMediaException(new ContentException(errorMessage), StandardErrorCode.AD_ERROR));
                if (ivaVastException.getErrorUri() != null) {
                    mAdErrorReporter.sendIVAError(adInfo, ivaVastException.getErrorCode().getErrorCode(),
                            ivaVastException.getErrorUri(), "-1");
                }
                mIvaEventReporter.reportVastEvent(IvaReportUtil.convertErrorCodeToIVAMetric(ivaVastException.getErrorCode()));
            }
        } catch (final Exception e) {
            final String errorMessage = String.format("IVAVastException: %s with errorMessage: %s and errorCode: %s",
                    e.getMessage(), IVAErrorCode.UNKNOWN_IVA_VAST_EXCEPTION.getErrorMessage(), IVAErrorCode.UNKNOWN_IVA_VAST_EXCEPTION);
            PlayerDLog.logf("IVA exception when getting creativeInitParams: %s", errorMessage);
            mAloysiusErrorEventReporter.reportError(Objects.toString(e.getMessage(), e.getClass().getName()), Objects.toString(e.getLocalizedMessage(), e.getClass().getName()), false,
                    new GenericMediaException(
                            new ContentException(errorMessage), StandardErrorCode.AD_ERROR));
            mIvaEventReporter.reportVastEvent(IvaAloysiusMetric.IvaCounterMetric.VAST_UNKNOWN_EXCEPTION);
        }
        return null;
    }

    /**
     * Reports a tracking URL for a failed IVA parse only when the error code is one of the three
     * supported codes, the first actionable-ad node exists and it carries a templatized tracker; a
     * missing tracker is counted as NO_TRACKER instead. The tracker's template URL is then
     * populated with the error code through IvaVODNativeTrackingUrlBuilder.
     */
    private void reportIvaNativeTrackingUrl(@Nonnull final List<Extension> extensions, @Nonnull final IvaVastException ivaException) {
        IvaTrackingErrorCodes errorCode = ivaException.getErrorCode();
        if (!SUPPORTED_ERROR_CODES_FOR_TRACKING_URLS.contains(errorCode)) {
            PlayerDLog.logf("AdManagerBasedAdBreak.reportIvaNativeTrackingUrl: Unsupported error code " + errorCode.getErrorCode());
            return;
        }

        final ElementNode actionableAd = IvaVastExtensionsParser.getFirstActionableAdNode(extensions);
        if (actionableAd == null) {
            PlayerDLog.logf("AdManagerBasedAdBreak.reportIvaNativeTrackingUrl: ActionableAd node null");
            return;
        }

        final IvaVastTemplatizedTracker ivaVastTemplatizedTracker = IvaExtensionUnifiedParser.getTemplatizedTracker(actionableAd);
        if (ivaVastTemplatizedTracker == null) {
            mIvaNativeReporter.reportSpecificCounterMetric(new IvaAdsMetrics.IVA_NATIVE_ERROR(), IVAErrorCode.NO_TRACKER, VideoType.VOD);
            PlayerDLog.logf("AdManagerBasedAdBreak.reportIvaNativeTrackingUrl: templatized tracker null");
            return;
        }

        final String trackerTemplateUrl = ivaVastTemplatizedTracker.getTrackerTemplateUrl();
        final TemplatedEventTracker templatedEventTracker = new TemplatedEventTracker(trackerTemplateUrl);
        final IvaVODNativeTrackingUrlBuilder ivaVODNativeTrackingUrlBuilder = new IvaVODNativeTrackingUrlBuilder(templatedEventTracker);
        final String populatedTrackingUrl = ivaVODNativeTrackingUrlBuilder.getPopulatedTrackingUrl(errorCode, false, false, "");
        mIvaNativeReporter.reportTrackingUrl(populatedTrackingUrl, VideoType.VOD);
    }
}
