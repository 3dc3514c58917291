/*
 * Turns an ad's interactive extension into timeline tasks that drive one creative manager proxy.
 * The extension content is parsed first, and any parse failure is reported to several reporters.
 * The parsed extension is then handed to the linear ads manager, and preload, start and end times
 * are computed from the ad's start and duration. Those times decide which preload, start and end
 * tasks are built. For non-JSON creatives the preload lead time comes from a bounded per-ad-id
 * cache, so converting the same ad again reuses its lead time until the entry is evicted. After
 * the null checks, failures end in an empty or partial list rather than a thrown exception.
 */
package com.amazon.avod.media.ads.internal.timelinetask;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.amazon.avod.ads.IVAErrorCode;
import com.amazon.avod.ads.IvaLiveEventTrackingErrorCodes;
import com.amazon.avod.ads.api.internal.AdInfoNode;
import com.amazon.avod.ads.api.livetracking.Ads;
import com.amazon.avod.ads.api.livetracking.BeaconUrls;
import com.amazon.avod.ads.api.livetracking.Extension;
import com.amazon.avod.ads.api.livetracking.TemplatedEventTracker;
import com.amazon.avod.ads.api.livetracking.TrackingEvents;
import com.amazon.avod.ads.api.livetracking.timelinetask.AdExtensionTimelineTasksConverter;
import com.amazon.avod.ads.api.livetracking.timelinetask.AdTimelineTask;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.parsers.IvaExtensionUnifiedParser;
import com.amazon.avod.ads.parser.vast.IvaVastException;
import com.amazon.avod.ads.parser.vast.IvaVastExtension;
import com.amazon.avod.ads.parser.vast.iva.v4.IvaInteractiveCreativeFramework;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.media.ads.internal.AdErrorReporter;
import com.amazon.avod.media.ads.internal.iva.IvaCreativeManagerProxy;
import com.amazon.avod.media.ads.internal.iva.IvaLinearAdsManager;
import com.amazon.avod.media.ads.internal.iva.IvaReportUtil;
import com.amazon.avod.media.ads.internal.iva.IvaTiming;
import com.amazon.avod.media.ads.internal.iva.IvaTimingCalculator;
import com.amazon.avod.media.ads.internal.ivaliveeventreporting.IvaLiveEventErrors;
import com.amazon.avod.media.ads.internal.ivaliveeventreporting.IvaLiveEventMetrics;
import com.amazon.avod.media.ads.internal.ivaliveeventreporting.IvaLiveEventReporter;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.framework.error.GenericMediaException;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter;
import com.amazon.avod.playback.iva.IvaLiveEventTrackingUrlBuilder;
import com.amazon.avod.playback.session.iva.simid.IvaAloysiusMetric;
import com.amazon.avod.playback.session.iva.simid.IvaEventReporter;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class converts Ads with Actionable Video Ads extensions into AdTimeLineTasks. For IVA tasks,
 * there are three types of tasks:
 * <p>
 * 1. PreloadIVATimelineTask: used to notify CreativeManager to preload a creative
 * 2. StartIVATimelineTask: used to notify the CreativeManager to play a creative
 * 3. EndIVATimelineTask: used to notify the CreativeManager to end a creative
 */
public class IVAExtensionTimelineTasksConverter implements AdExtensionTimelineTasksConverter {

    // Maximum number of entries in the cache of randomly assigned preload times
    private static final int MAX_PRELOAD_BEFORE_START_CACHE_ENTRY = 50;

    /**
     * Built in the constructor as an anonymous subclass, so its preload time can come from the
     * random lead-time cache below.
     */
    protected final IvaTimingCalculator mIvaTimingCalculator;
    /**
     * Keyed by ad id and capped at 50 entries. An evicted ad id that is asked for again is loaded
     * anew and gets a fresh random lead time.
     */
    private final LoadingCache<String, Long> mPreloadBeforeAdStartTimeCache;
    private final long mPreloadBeforeStartInMilliseconds;
    /**
     * Kept as an int because it becomes the bound for Random.nextInt.
     */
    private final int mPreloadMaxJitterInMilliseconds;
    private final IvaLiveEventReporter mIvaLiveEventReporter;
    private final AloysiusErrorEventReporter mAloysiusErrorEventReporter;
    private final AdHttpClient mAdHttpClient;
    private final AdErrorReporter mAdErrorReporter;
    private final Random mRandom = new Random();
    private final IvaLinearAdsManager mIvaLinearAdsManager;
    private final IvaCreativeManagerProxy mIvaCreativeManagerProx;
    private final IvaEventReporter mIvaEventReporter;

    public IVAExtensionTimelineTasksConverter(@Nonnull IvaLinearAdsManager ivaLinearAdsManager,
                                              @Nonnull IvaCreativeManagerProxy ivaCreativeManagerProxy,
                                              long preloadBeforeStartInMilliseconds,
                                              long preloadMaxJitterInMilliseconds,
                                              @Nonnull AloysiusErrorEventReporter aloysiusErrorEventReporter,
                                              @Nonnull AdHttpClient adHttpClient,
                                              @Nonnull AdErrorReporter adErrorReporter,
                                              @Nonnull IvaLiveEventReporter ivaLiveEventReporter,
                                              @Nonnull IvaEventReporter ivaEventReporter) {
        mIvaLinearAdsManager = checkNotNull(ivaLinearAdsManager, "ivaLinearAdsManager can't be null");
        mIvaCreativeManagerProx = checkNotNull(ivaCreativeManagerProxy, "ivaCreativeManagerProxy can't be null");
        // A lead time of zero or less is rejected, so every random lead time is at least 1 ms.
        checkArgument(preloadBeforeStartInMilliseconds > 0, "preloadBeforeStartInMilliseconds must >0, provided %d", preloadBeforeStartInMilliseconds);
        mPreloadBeforeStartInMilliseconds = preloadBeforeStartInMilliseconds;

        checkArgument(preloadMaxJitterInMilliseconds >= 0,
                "preloadMaxJitterInMilliseconds must >= 0, provided %d",
                preloadMaxJitterInMilliseconds);
        // Must stay below Integer.MAX_VALUE because the bound passed to nextInt is this value plus
        // 1. At MAX_VALUE that sum would overflow to a negative number, and nextInt would throw.
        checkArgument(preloadMaxJitterInMilliseconds < Integer.MAX_VALUE);
        mPreloadMaxJitterInMilliseconds =  (int) preloadMaxJitterInMilliseconds;

        // Construct the cache to hold randomly assigned preload time for each ad
        mPreloadBeforeAdStartTimeCache = CacheBuilder.newBuilder()
                .maximumSize(MAX_PRELOAD_BEFORE_START_CACHE_ENTRY)
                .build(
                        new CacheLoader<String, Long>() {
                            @Override
                            public Long load(String key) throws Exception {
                                // Runs only on a cache miss, so the random draw happens once per
                                // cached ad id.
                                return doGetRandomPreloadBeforeStartInMilliseconds(key);
                            }
                        });

        mIvaLiveEventReporter = checkNotNull(ivaLiveEventReporter, "ivaLiveEventReporter can't be null");
        mAloysiusErrorEventReporter = checkNotNull(aloysiusErrorEventReporter, "aloysiusErrorEventReporter can't be null");
        mAdHttpClient = checkNotNull(adHttpClient, "adHttpClient can't be null");
        mAdErrorReporter = checkNotNull(adErrorReporter, "adErrorReporter can't be null");
        mIvaEventReporter = checkNotNull(ivaEventReporter, "iaEventReporter can't be null");
        mIvaTimingCalculator = new IvaTimingCalculator() {
            @Override
            protected Optional<Long> getPreloadTimeInMilliSecond(IvaInteractiveCreativeFramework creativeApiFramework, String adId) {
                // JSON creatives keep the base calculator's preload time. Every other framework
                // gets the cached random lead time for the ad id.
                if (creativeApiFramework == IvaInteractiveCreativeFramework.JSON) {
                    return super.getPreloadTimeInMilliSecond(creativeApiFramework, adId);
                }
                try {
                    return Optional.of(getRandomPreloadBeforeStartInMilliseconds(adId));
                } catch (ExecutionException e) {
                    // The checked loader failure is rethrown unchecked. It surfaces in convert's
                    // catch-all, which logs it and returns the tasks built so far; that list is
                    // still empty here, because timing is calculated before any task is added.
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * Check if the given extension is supported by this converter.
     *
     * @param extension The extension to be checked.
     * @return <code>true</code> when the given extension is supported.
     *         Otherwise it returns {@code false}.
     */
    @Override
    public boolean supports(@Nonnull final Extension extension) {
        checkNotNull(extension, "extension can't be null");
        // Support is decided by the linear ads manager, not by this converter.
        return mIvaLinearAdsManager.isExtensionSupported(extension);
    }

    /**
     * Returns the parsed extension, or null after reporting any exception thrown by the parser.
     */
    @Nullable
    private IvaVastExtension parseExtensionWithErrorReport(final Extension extension, Ads ad) {
        // Built up front but used only when the parse exception carries its own error URI.
        AdInfoNode adInfoNode = new AdInfoNode(mAdHttpClient, false, ad.getAdId());
        // The ad's error tracker is passed to the parser and, on a parse exception, also serves as
        // the fallback error beacon.
        TemplatedEventTracker ivaErrorTrackingTemplate = extractVideoErrorTrack(ad);
        try {
            return IvaExtensionUnifiedParser.parse(extension.getContent(), ivaErrorTrackingTemplate);
        } catch (final IvaVastException ex) {
            String exceptionMSG = String.format("IVAVastException: %s with errorMessage: %s and errorCode: %s", ex.getGenericErrorMessage(), ex.getErrorMessage(), ex.getErrorCode());
            PlayerDLog.logf("IVA exception when getting creativeInitParams: %s", exceptionMSG);
            mAloysiusErrorEventReporter.reportError(
                    ex.getGenericErrorMessage(),
                    ex.getErrorMessage(),
                    false,
                    new GenericMediaException(new ContentException(exceptionMSG),
                            StandardErrorCode.AD_ERROR)
                    );
            // Error beacon routing takes the first that applies. An error URI carried by the
            // exception comes first. Next is the ad's error tracking template, filled in with the
            // error code. Failing both, only a missing-tracker counter is recorded.
            if (ex.getErrorUri() != null) {
                //if we have an error uri specified it will be error uri
                mAdErrorReporter.sendIVAError(
                        adInfoNode,
                        ex.getErrorCode().getErrorCode(),
                        ex.getErrorUri(),
                        "-1");
            } else if (ivaErrorTrackingTemplate != null) {
                //else if we parse the error url from the vast
                IvaLiveEventTrackingUrlBuilder reportingErrorUrlBuilder = new IvaLiveEventTrackingUrlBuilder(ivaErrorTrackingTemplate);
                mIvaLiveEventReporter.reportTrackingUrl(reportingErrorUrlBuilder.getPopulatedTrackingEventUrl(ex.getErrorCode()));
            } else {
                //Log that we have no way to send out error
                PlayerDLog.logf("can not report iva Parsing to error tracking url is missing.");
                mIvaLiveEventReporter.reportSpecificCounterMetric(IvaLiveEventMetrics.IVA_ERROR,
                IvaReportUtil.convertTrackingErrorCodeToLiveEventError(IvaLiveEventTrackingErrorCodes.NO_TRACKER_ERROR));
            }
            // Whichever route was taken, the error code is also recorded as a VAST metric and as a
            // live-event error counter.
            mIvaEventReporter.reportVastEvent(IvaReportUtil.convertErrorCodeToIVAMetric(ex.getErrorCode()));
            mIvaLiveEventReporter.reportSpecificCounterMetric(IvaLiveEventMetrics.IVA_ERROR,IvaReportUtil.convertTrackingErrorCodeToLiveEventError(ex.getErrorCode()));
        } catch (Exception ex) {
            // Any other exception is reported under the unknown-VAST error code. When the message
            // is null, Objects.toString substitutes the exception's class name.
            String exceptionMSG = String.format("IVAVastException: %s with errorMessage: %s and errorCode: %s", ex.getMessage(), IVAErrorCode.UNKNOWN_IVA_VAST_EXCEPTION.getErrorMessage(), IVAErrorCode.UNKNOWN_IVA_VAST_EXCEPTION);
            PlayerDLog.logf("IVA exception when getting creativeInitParams: %s", exceptionMSG);
            mAloysiusErrorEventReporter.reportError(
                    Objects.toString(ex.getMessage(), ex.getClass().getName()),
                    Objects.toString(ex.getLocalizedMessage(), ex.getClass().getName()),
                    false,
                    new GenericMediaException(new ContentException(exceptionMSG),
                            StandardErrorCode.AD_ERROR)
                    );
            //Report to metrics
            mIvaEventReporter.reportVastEvent(IvaAloysiusMetric.IvaCounterMetric.VAST_UNKNOWN_EXCEPTION);
            //Report to liveEvents
            mIvaLiveEventReporter.reportSpecificCounterMetric(IvaLiveEventMetrics.IVA_ERROR,IvaLiveEventErrors.VAST_PARSE_ERROR);
        }
        // Reached only after one of the catch blocks has reported the failure.
        return null;
    }

    /**
     * Convert the {@link Ads} with given {@link Extension}
     * into a list of AdTimelineTasks.
     *
     * @param ad The `Ads` object to convert
     * @param extension The extension that needs to be converted.
     * @return A list of {@link AdTimelineTask}
     */
    @Nonnull
    @Override
    public List<AdTimelineTask> convert(@Nonnull final Ads ad,@Nonnull final Extension extension) {
        checkNotNull(ad, "IVAExtensionTimelineTasksConverter ad can't be null");
        checkNotNull(extension, "IVAExtensionTimelineTasksConverter extension can't be null");

        final List<AdTimelineTask> adTimelineTasks = new ArrayList<>();

        // Unsupported extensions are neither parsed nor reported. They yield an empty list.
        if (!supports(extension)) {
            return adTimelineTasks;
        }
        try {
            IvaVastExtension ivaVastExtension = parseExtensionWithErrorReport(extension,ad);
            if (ivaVastExtension == null){
                return adTimelineTasks;
            }
            // The manager receives the extension before timing is checked, so it still holds the
            // extension even when timing turns out null and no tasks are made.
            mIvaLinearAdsManager.onExtensionReceived(ivaVastExtension);
            final String adId = ad.getAdId();
            IvaInteractiveCreativeFramework creativeApiFramework = ivaVastExtension.getActionableAd().getInteractiveCreativeFile().getCreativeApiFramework();
            // Timing is derived from the ad id, creative framework, ad start and ad duration. For
            // non-JSON creatives the preload part goes through the overridden lookup above.
            final IvaTiming timing = mIvaTimingCalculator.calculate(ad.getAdId(), creativeApiFramework, ad.getStartTimeInMilliseconds(), ad.getDurationInMilliseconds());

            // Without valid timing no task is produced, not even the start task, and an
            // invalid-timing counter is recorded.
            if (timing == null) {
                mIvaLiveEventReporter.reportSpecificCounterMetric(IvaLiveEventMetrics.IVA_ERROR, IvaLiveEventErrors.CREATIVE_INVALID_TIMING);
                return adTimelineTasks;
            }

            // Tasks are added in this order: preload (optional), start (always), mature end and
            // premature end. The boolean flag marks the premature end. Both end tasks can be
            // present for the same ad.
            if (timing.getTimeNeededForPreload().isPresent()) {
                adTimelineTasks.add(
                        new PreloadIVATimelineTask(ad, ivaVastExtension, timing.getTimeNeededForPreload().get(), mIvaCreativeManagerProx));
            }
            adTimelineTasks.add(new StartIVATimelineTask(ad, mIvaCreativeManagerProx));

            if (timing.getMatureEndTime().isPresent()) {
                adTimelineTasks.add(
                        new EndIVATimelineTask(adId, timing.getMatureEndTime().get(), false, mIvaCreativeManagerProx));
            }

            if (timing.getPrematureEndTime().isPresent()) {
                adTimelineTasks.add(
                        new EndIVATimelineTask(adId, timing.getPrematureEndTime().get(), true, mIvaCreativeManagerProx));
            }
        } catch (Exception e) {
            // The exception is logged with the ad id, extension type and content, then execution
            // falls through to return whatever tasks were added before the failure.
            PlayerDLog.exceptionf(e, "Unexpected exception while convert content for ads %s, extension type: %s, content: %s",
                    ad.getAdId(), extension.getType(), extension.getContent());
        }

        return adTimelineTasks;
    }

    @Nullable
    private TemplatedEventTracker extractVideoErrorTrack(final @Nonnull Ads ad) {
        // Only the first tracking event of type "error" is considered. If it has no beacon URLs,
        // null is returned without looking at later error events, and only its first beacon URL is
        // used.
        if (ad.getTrackingEvents() != null) {
            for (TrackingEvents item : ad.getTrackingEvents()) {
                if (Objects.equals(item.getEventType(), "error")) {
                    if (item.getBeaconUrls().isEmpty()) {
                            return null;
                    }
                    return new TemplatedEventTracker(item.getBeaconUrls().get(0).getUrl());
                }
            }
        }
        return null;
    }

    /**
     * @return Retrieves a randomly assigned preload time for given adId
     * @throws ExecutionException if loading the preload time fails
     */
    private long getRandomPreloadBeforeStartInMilliseconds(final String adId) throws ExecutionException {
        // The first call for an ad id runs the loader. Later calls return the same value until the
        // entry is evicted.
        return mPreloadBeforeAdStartTimeCache.get(adId);
    }

    /**
     * Calculates a randomized time needed for preload
     * @return a long value for preload time in millisecond
     */
    private long doGetRandomPreloadBeforeStartInMilliseconds(final String adId) {
        // For example, with a base of 2000 and jitter of 500, nextInt(501) yields 0 to 500
        // inclusive, so the lead time is 2000 to 2500 ms. With jitter 0, nextInt(1) is always 0,
        // so the base is returned.
        return mPreloadBeforeStartInMilliseconds +
                mRandom.nextInt(mPreloadMaxJitterInMilliseconds + 1);
    }

}
