/*
 * Runs one SIMID interactive ad as a state machine held in an AtomicReference that starts at
 * PENDING_PRELOAD. Nothing reaches the creative until preloadCreative stores a JS handler, which
 * it does only once. Later media messages go to that handler, keyed by this instance's random id,
 * and only in the states each method allows. When the container has not loaded, preload and start
 * are parked in the handler's pending queue and set. An anonymous listener lets the handler read
 * timing, change state, trigger a delayed start and request a visibility observer. Errors go both
 * to the ad error reporter's error URI and to Aloysius through the handler.
 */
package com.amazon.avod.playback.session.iva.simid;

import com.amazon.avod.ads.IVAErrorCode;
import com.amazon.avod.ads.api.AdInfo;
import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.media.ads.internal.AdErrorReporter;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdClip;
import com.amazon.avod.media.playback.iva.IVAPmetMetric;
import com.amazon.avod.media.playback.iva.IVAWebViewVisibilityListener;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusErrorEventReporter;
import com.amazon.avod.playback.session.iva.simid.message.CreativeInitParams;
import com.amazon.avod.playback.session.iva.simid.message.EndCreativeCode;
import com.amazon.avod.playback.session.iva.simid.message.FatalErrorArgs;
import com.amazon.avod.playback.session.iva.simid.message.PreloadArgs;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Represents an interactive video ad clip as a SIMID player. */
public class AdClipSimidPlayer {

    /** States the AdClipSimidPlayer goes through during its lifecycle. See AdClipSimidState for the sequence of states a simid ad clip undergoes */
    private final AtomicReference<AdClipSimidState> mAdClipState;

    /** ad clip start time on content asset timeline. */
    private double mAdStartTime;

    /** ad clip duration (seconds). */
    private double mAdDuration;

    /** current playback position relative to the ad start time */
    private double mRelativeCurrentTime = 0;
    /**
     * Sent as the time of each IVA error. It stays at ATTIME_ERROR until setAdRelativeCurrentTime
     * sees a position after the ad start.
     */
    private String mRelativeCurrentTimeStr = ATTIME_ERROR;

    /** reference for the ad clip specific creative JS handler. */
    private final AtomicReference<AdClipSimidCreativeJSHandler> mAdClipSimidCreativeJSHandler;

    /** creative params that will be used to initialize the creative **/
    private final CreativeInitParams mInitParams;

    /** Unique Sid per ad. */
    private final String mAdClipSimidId;

    /** metadata on ad provided by the CSM. */
    private final AdInfo mAdInfo;

    /** report errors to ad manager for further analysis in ad backend. */
    private final AdErrorReporter mAdErrorReporter;

    /**
     * Built once in the constructor and handed to the handler through the preload listener. It
     * reads the handler reference at call time, so creating it before preload is harmless.
     */
    private final IVAWebViewVisibilityListener mIvaWebviewVisibilityListener;

    /**
     * Not final because setIVAEventReporter can replace it after construction.
     */
    private IvaEventReporter mIvaEventReporter;

    /**
     * Created only when the handler asks through the preload listener, and removed by endCreative
     * or fatalError.
     */
    private AdVisibilityLifecycleObserver mAdClipSimidPlayerVisibilityObserver;
    /**
     * Once set by deInitVisibilityObserver it never resets, so a late init request after an end or
     * fatal error creates no observer.
     */
    private boolean mIsPlayerVisibilityObserverDeInited;
    /**
     * Guards the observer field and the de-init flag together, so an init and a de-init cannot
     * interleave.
     */
    private final Object mAdClipSimidPlayerVisibilityObserverLock;
    /**
     * Prepended to every AdInfoErrorCode before it is reported, on both the error URI path and the
     * Aloysius path.
     */
    private static final String IVA_ERROR_CODE_PREFIX = "RTH-IVA_";
    private static final String ATTIME_ERROR = "-1";

    /**
     *  @param initParams creative init params to be used to initialize the ad clip
     *  @param adInfo adinformation
     *  @param adErrorReporter error reporter
     *  @param adStartTime ad start time in seconds
     *  @param adDuration ad duration in seconds
     */
    public AdClipSimidPlayer(@Nonnull final CreativeInitParams initParams,
                             @Nonnull final AdInfo adInfo,
                             @Nonnull final AdErrorReporter adErrorReporter,
                             final double adStartTime,
                             final double adDuration) {
        // Uses the shared IvaEventReporter instance; the other constructor lets tests inject their
        // own.
        this(initParams, adInfo, adErrorReporter, adStartTime, adDuration, IvaEventReporter.getInstance());
    }

    /**
     * @param initParams creative init params to be used to initialize the ad clip
     * @param adInfo adinformation
     * @param adErrorReporter error reporter
     * @param adStartTime ad start time (seconds)
     * @param adDuration  ad duration (seconds)
     * @param eventReporter instance to report creative/player level events
     */
    public AdClipSimidPlayer(@Nonnull final CreativeInitParams initParams,
                             @Nonnull final AdInfo adInfo,
                             @Nonnull final AdErrorReporter adErrorReporter,
                             final double adStartTime,
                             final double adDuration,
                             @Nonnull final IvaEventReporter eventReporter) {
        mInitParams = Preconditions.checkNotNull(initParams, "initParams");
        // Fresh for each instance and never changed. Every handler call passes it to tell this
        // clip apart from others in the handler's pending queue and start set.
        mAdClipSimidId = UUID.randomUUID().toString();
        mAdInfo = Preconditions.checkNotNull(adInfo, "adInfo");
        mAdErrorReporter = Preconditions.checkNotNull(adErrorReporter, "errorReporter");
        mAdStartTime = adStartTime;
        mAdDuration = adDuration;
        mAdClipSimidCreativeJSHandler = new AtomicReference<>();
        // Every state change below is a compareAndSet or set on this reference, so concurrent
        // callers see a single current state.
        mAdClipState = new AtomicReference<>(AdClipSimidState.PENDING_PRELOAD);
        mIvaEventReporter = Preconditions.checkNotNull(eventReporter, "ivaEventReporter can't be null");
        // Created before the handler exists; its callbacks check for a null handler themselves.
        mIvaWebviewVisibilityListener = createWebviewVisibilityListener();
        mIsPlayerVisibilityObserverDeInited = false;
        mAdClipSimidPlayerVisibilityObserverLock = new Object();
        logFunctionStart("ctor");
    }

    /**
     * Debug log console messages
     */
    private void logFunctionStart(final String functionName) {
        // Logged at dev level on most public calls, so each line carries the clip id to match it
        // with handler logs.
        PlayerDLog.devf("AdClipSimidPlayer.%s start:  simidId=%s, initParams=%s",
                functionName, mAdClipSimidId, mInitParams);
    }

    /** update the ad's start time on the content timeline */
    public void setAdStartTime(final double adStartTimeSeconds) {
        // Moving the start shifts getAdEndTimeInSeconds and the offset subtracted in
        // postMediaTimeUpdate and setAdRelativeCurrentTime.
        mAdStartTime = adStartTimeSeconds;
    }

    /** update the ad duration (sec) when the duration is unknown at creation time */
    public void setAdDuration(final double adDurationSeconds) {
        // The preload listener reads this field live, so a later update is seen by the handler on
        // its next getAdDuration call.
        mAdDuration = adDurationSeconds;
    }

    public double getAdDuration() {
        return mAdDuration;
    }

    /**
     * Preloads creative within container
     */
    public void preloadCreative(@Nonnull final AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler) {
        logFunctionStart("preloadCreative");

        // checkNotNull throws on a null argument before the swap. The compareAndSet from null
        // makes the handler set-once, so a second preload call changes nothing and queues nothing.
        if (!mAdClipSimidCreativeJSHandler.compareAndSet(null, Preconditions.checkNotNull(adClipSimidCreativeJSHandler, "adClipSimidCreativeJSHandler"))) {
            PlayerDLog.warnf("AdClipSimidPlayer, Preload already called");
            return;
        }
        // Lets the error reporter reach the same handler this clip uses.
        mAdErrorReporter.setAdClipSimidCreativeJSHandler(adClipSimidCreativeJSHandler);

        // The handler's way back into this player. It is anonymous so that it reads the live
        // fields rather than copies.
        AdClipSimidPlayerListener adClipSimidPlayerListener = new AdClipSimidPlayerListener() {
            @Override
            public void reportFatalError(@Nonnull final IVAErrorCode ivaErrorCode, @Nullable final String errorMessage) {
                // A creative-side fatal error hides the webview in fatal mode and forces
                // FATAL_ERROR from any state, then reports to both error channels.
                hideWebview(true);
                mAdClipState.set(AdClipSimidState.FATAL_ERROR);
                reportErrors(ivaErrorCode);
            }

            @Override
            @Nonnull public AdClipSimidState getAdClipSimidState() {
                return mAdClipState.get();
            }

            @Override
            public void setAdClipSimidState(final AdClipSimidState adClipSimidState) {
                // The handler moves the clip into PRELOAD_SUCCEEDED through this setter; the class
                // itself never sets that state.
                mAdClipState.set(adClipSimidState);
            }

            @Override
            public double getAdStartTime() {
                return mAdStartTime;
            }

            @Override
            public double getAdDuration() {
                return mAdDuration;
            }

            @Override
            public double getAdRelativeCurrentTime() {
                return mRelativeCurrentTime;
            }

            @Override
            public void reportTrackers(@Nonnull final List<URL> trackingPixels) {
                reportTrackingUrls(trackingPixels);
            }

            @Override
            public IVAWebViewVisibilityListener getWebviewVisibilityListener() {
              return mIvaWebviewVisibilityListener;
            }

            @Override
            public void startDelayedCreative() {
                // Re-enters startCreative, which only proceeds if the state is already
                // PRELOAD_SUCCEEDED.
                startCreative();
            }

            @Override
            public void initVisibilityObserverListener() {
              // Uses the handler passed to preloadCreative, not the atomic reference.
              initVisibilityObserver(mAdClipSimidId, adClipSimidCreativeJSHandler);
            }
        };

        // Safe to call here because the handler reference was stored just above, and reportMetrics
        // reads it without a null check.
        reportMetrics(IVAPmetMetric.CREATIVE_INIT_PRELOADING, IvaAloysiusMetric.IvaCounterMetric.CREATIVE_INIT_PRELOADING);
        PreloadArgs preloadArgs = new PreloadArgs(adClipSimidPlayerListener, mInitParams);

        // if container status is successful, we can preload the creative.
        if (adClipSimidCreativeJSHandler.getContainerLoadStatus() == IvaContainerLoadStatus.SUCCEEDED) {
            // The container is ready, so the creative is preloaded at once.
            adClipSimidCreativeJSHandler.preloadCreative(mAdClipSimidId, preloadArgs);
        }
        else if (adClipSimidCreativeJSHandler.getContainerLoadStatus() != IvaContainerLoadStatus.FAILED_PERMANENTLY) {
            adClipSimidCreativeJSHandler.addClipToPendingPreloadQueue(mAdClipSimidId, preloadArgs);
            reportAloysiusError(IVAErrorCode.AD_CLIP_PRELOAD_DELAYED);
            mIvaEventReporter.reportCreativeEvent(IvaAloysiusMetric.IvaCounterMetric.CREATIVE_PRELOAD_DELAYED);

            // IVA limbo situation. CSM created with container load status in progress, and was loaded successfully before preload was called
            if (adClipSimidCreativeJSHandler.getContainerLoadStatus() == IvaContainerLoadStatus.SUCCEEDED) {
                // Re-checks after enqueueing, so a load that finishes between the first status
                // check and the enqueue still gets the queued clip preloaded.
                adClipSimidCreativeJSHandler.preloadPendingClips();
            }
        }
        else {
            // container permanently failed, set preload failed and do nothing
            mAdClipState.set(AdClipSimidState.PRELOAD_FAILED);
        }
    }

    /** Starts simid creative. */
    public void startCreative() {
        logFunctionStart("startCreative");
        AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler = mAdClipSimidCreativeJSHandler.get();

        // Before preloadCreative there is no handler, so the call does nothing and records
        // nothing.
        if (adClipSimidCreativeJSHandler != null) {

            // The compareAndSet lets only one caller move PRELOAD_SUCCEEDED to PLAYING and send
            // start once. A repeat call while PLAYING, or a call in ENDED or a failed state,
            // matches neither branch and does nothing.
            if (mAdClipState.compareAndSet(AdClipSimidState.PRELOAD_SUCCEEDED, AdClipSimidState.PLAYING)) {
                adClipSimidCreativeJSHandler.startCreative(mAdClipSimidId);
                adClipSimidCreativeJSHandler.reportCounterMetricToPmet(IVAPmetMetric.CREATIVE_START_SUCCESS);
                mIvaEventReporter.reportCreativeEvent(IvaAloysiusMetric.IvaCounterMetric.CREATIVE_START_SUCCESS);

            } else if (mAdClipState.get() == AdClipSimidState.PENDING_PRELOAD) {

                // track state, player needs preload succeed to start creative
                adClipSimidCreativeJSHandler.addClipToPendingStartSet(mAdClipSimidId);
                // The clip id is parked in the handler's pending start set. The listener's
                // startDelayedCreative comes back here once preload has succeeded.
                reportAloysiusError(IVAErrorCode.AD_CLIP_START_DELAYED);
                mIvaEventReporter.reportCreativeEvent(IvaAloysiusMetric.IvaCounterMetric.CREATIVE_START_DELAYED);
            }
        }
    }

    /** Posts media pause to Creative. */
    public void postMediaPause() {
        logFunctionStart("postMediaPause");
        AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler = mAdClipSimidCreativeJSHandler.get();
        // Pause is forwarded only while PLAYING; in any other state it is dropped.
        if(adClipSimidCreativeJSHandler != null && mAdClipState.get() == AdClipSimidState.PLAYING) {
            adClipSimidCreativeJSHandler.postMediaPause(mAdClipSimidId);
        }
    }

    /** Posts media play to Creative. */
    public void postMediaPlay() {
        logFunctionStart("postMediaPlay");
        AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler = mAdClipSimidCreativeJSHandler.get();
        if(adClipSimidCreativeJSHandler != null && mAdClipState.get() == AdClipSimidState.PLAYING) {
            adClipSimidCreativeJSHandler.postMediaPlay(mAdClipSimidId);
        }
    }

    /** Posts media playing message to Creative */
    public void postMediaPlaying(){
        logFunctionStart("postMediaPlaying");
        AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler = mAdClipSimidCreativeJSHandler.get();
        // Unlike pause and play, playing is also sent after a successful preload, before the
        // creative has started.
        if(adClipSimidCreativeJSHandler != null
            && (mAdClipState.get() == AdClipSimidState.PRELOAD_SUCCEEDED
            || mAdClipState.get() == AdClipSimidState.PLAYING)) {

            adClipSimidCreativeJSHandler.postMediaPlaying(mAdClipSimidId);
        }
    }

    /** log debugMessage within the JS handler context */
    public void playerLog(@Nonnull final String debugMessage) {
        // Throws NullPointerException on a null message even when no handler is set yet.
        Preconditions.checkNotNull(debugMessage, "logMessage");

        AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler = mAdClipSimidCreativeJSHandler.get();
        if(adClipSimidCreativeJSHandler != null) {
            adClipSimidCreativeJSHandler.playerLog(debugMessage, mAdClipSimidId);
        }
    }

    /**
     * Ends creative from SIMID player
     * set the state to ENDED. The player transitions to the next state such as playing content
     * @param endCreativeCode endcode indicating the reason for calling the SIMID endCreative API
    */
    public void endCreative(@Nonnull final EndCreativeCode endCreativeCode) {
        logFunctionStart("endCreative");
        Preconditions.checkNotNull(endCreativeCode, "endCreativeCode");
        // Runs first and in every state, even without a handler, so any later visibility observer
        // init request is ignored.
        deInitVisibilityObserver();
        AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler = mAdClipSimidCreativeJSHandler.get();

        if(adClipSimidCreativeJSHandler != null) {
            // Normal end: only a PLAYING clip moves to ENDED, tells the creative, reports the end
            // metrics and hides the webview in non-fatal mode.
            if (mAdClipState.compareAndSet(AdClipSimidState.PLAYING, AdClipSimidState.ENDED)) {
                adClipSimidCreativeJSHandler.endCreative(mAdClipSimidId, endCreativeCode);
                reportMetrics(IVAPmetMetric.CREATIVE_ENDED, IvaAloysiusMetric.IvaCounterMetric.CREATIVE_ENDED);
                hideWebview(false);
            }
            // case where endCreative is called before preload succeeds:
            // mark preload as failed and drop the clip from the pending preload and start queues
            else if(mAdClipState.compareAndSet(AdClipSimidState.PENDING_PRELOAD, AdClipSimidState.PRELOAD_FAILED)) {
                adClipSimidCreativeJSHandler.removeClipFromPendingPreloadQueue(mAdClipSimidId);
                adClipSimidCreativeJSHandler.removeClipFromPendingStartSet(mAdClipSimidId);
                reportErrors(IVAErrorCode.AD_CLIP_PRELOAD_FAILED);
                reportMetrics(IVAPmetMetric.CREATIVE_PRELOAD_ERROR, IvaAloysiusMetric.IvaCounterMetric.CREATIVE_PRELOAD_ERROR);
            }
            else if(mAdClipState.compareAndSet(AdClipSimidState.PRELOAD_SUCCEEDED, AdClipSimidState.START_FAILED)) {
                reportErrors(IVAErrorCode.AD_CLIP_START_FAILED);
                reportMetrics(IVAPmetMetric.CREATIVE_START_FAILURE, IvaAloysiusMetric.IvaCounterMetric.CREATIVE_START_FAILURE);
            }
            else if(mAdClipState.get() == AdClipSimidState.PRELOAD_FAILED) {
                reportErrors(IVAErrorCode.AD_CLIP_PRELOAD_FAILED);
                reportMetrics(IVAPmetMetric.CREATIVE_PRELOAD_ERROR, IvaAloysiusMetric.IvaCounterMetric.CREATIVE_PRELOAD_ERROR);
            }
        }
    }

    /**
     * The flag is passed unchanged to the handler. Both fatal paths pass true; endCreative passes
     * false.
     */
    public void hideWebview(final boolean fatalErrorCase) {
        logFunctionStart("hideWebview");
        AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler = mAdClipSimidCreativeJSHandler.get();

        if(adClipSimidCreativeJSHandler != null) {
            adClipSimidCreativeJSHandler.hideWebview(mAdClipSimidId, fatalErrorCase);
        }
    }

    /** Posts media ended event to Creative. */
    public void postMediaEnded() {
        logFunctionStart("postMediaEnded");
        AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler = mAdClipSimidCreativeJSHandler.get();
        // ENDED is accepted too, so media ended still reaches the creative after endCreative has
        // moved the clip out of PLAYING.
        if(adClipSimidCreativeJSHandler != null && (mAdClipState.get() == AdClipSimidState.PLAYING
                || mAdClipState.get() == AdClipSimidState.ENDED)) {
            adClipSimidCreativeJSHandler.postMediaEnded(mAdClipSimidId);
        }
    }

    /**
     * @param currentPositionMsec current playback position on the content timeline
     */
    public void postMediaTimeUpdate(final double currentPositionMsec) {
        logFunctionStart("postMediaTimeUpdate");
        AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler = mAdClipSimidCreativeJSHandler.get();
        if (adClipSimidCreativeJSHandler != null && (mAdClipState.get() == AdClipSimidState.PLAYING)) {

            // Converts the position to one relative to the ad by subtracting mAdStartTime; for
            // example, 130 with a start of 100 sends 30.
            adClipSimidCreativeJSHandler.postMediaTimeUpdate(mAdClipSimidId, currentPositionMsec - mAdStartTime);
        }
    }

    public void reportAloysiusError(@Nonnull final IVAErrorCode ivaErrorCode) {
        Preconditions.checkNotNull(ivaErrorCode, "IVAErrorCode can't be null");
        logFunctionStart("reportAloysiusError for IVAErrorCode");
        AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler = mAdClipSimidCreativeJSHandler.get();
        if(adClipSimidCreativeJSHandler != null) {
             // The IVA code is sent as both the error name and the code. It is always non-fatal
             // and carries the impression id and identifiers from the init params.
             adClipSimidCreativeJSHandler.reportAloysiusError(ivaErrorCode.getErrorCode(), ivaErrorCode.getErrorMessage(), ivaErrorCode.getErrorCode(), false, mInitParams.getImpressionId(), mInitParams.getIdentifiers());
        }
    }

    /** Reports an Aloysius error for error codes coming from CSM */
    public void reportAloysiusError(@Nullable final String errorMessage, @Nullable final String errorDescription, @Nonnull final AdInfoErrorCode code, final boolean isFatal) {
        Preconditions.checkNotNull(code, "AdInfoErrorCode can't be null");
        logFunctionStart("reportAloysiusError for AdInfoErrorCode");
        AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler = mAdClipSimidCreativeJSHandler.get();
        if(adClipSimidCreativeJSHandler != null) {
            // Unlike the IVAErrorCode overload, the fatal flag comes from the caller and the code
            // is prefixed.
            adClipSimidCreativeJSHandler.reportAloysiusError(errorMessage, errorDescription, IVA_ERROR_CODE_PREFIX+code.getErrorCode(), isFatal, mInitParams.getImpressionId(), mInitParams.getIdentifiers());
        }
    }

    public void reportTrackingUrls(@Nonnull final List<URL> trackingUrls) {
        Preconditions.checkNotNull(trackingUrls, "trackingUrls");
        // Goes through the error reporter rather than the handler, so trackers are sent even
        // before preload.
        mAdErrorReporter.sendIVATrackers(mAdInfo, trackingUrls);
    }

    public void reportIVAError(@Nonnull final IVAErrorCode ivaErrorCode) {
        Preconditions.checkNotNull(ivaErrorCode, "ivaErrorCode");
        // Without an error URI in the init params, the error is silently not sent.
        if(mInitParams.getErrorUri()!= null) {
            mAdErrorReporter.sendIVAError(mAdInfo, ivaErrorCode.getErrorCode(),
                    mInitParams.getErrorUri(), mRelativeCurrentTimeStr);
        }
    }

    /** Reports an IVA error for errors coming from CSM */
    public void reportIVAError(@Nonnull final AdInfoErrorCode adInfoErrorCode) {
        Preconditions.checkNotNull(adInfoErrorCode, "adInfoErrorCode");
        if(mInitParams.getErrorUri()!= null) {
            mAdErrorReporter.sendIVAError(mAdInfo, IVA_ERROR_CODE_PREFIX+adInfoErrorCode.getErrorCode(),    //it is like RTH-IVA_10000
                    mInitParams.getErrorUri(), mRelativeCurrentTimeStr);
        }
    }

    /**
     * @param aloysiusErrorEventReporter reporter to trigger aloysius error events
     */
    public void setAloysiusErrorEventReporter(@Nonnull final AloysiusErrorEventReporter aloysiusErrorEventReporter) {
        Preconditions.checkNotNull(aloysiusErrorEventReporter, "aloysiusErrorEventReporter");
        AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler = mAdClipSimidCreativeJSHandler.get();
        if(adClipSimidCreativeJSHandler != null) {
            // Without a handler the reporter is dropped, not kept for a later preload.
            adClipSimidCreativeJSHandler.setErrorEventReporter(aloysiusErrorEventReporter);
        }
    }

    /** Converts the error code to a Content Error to build the reported message. */
    public void fatalError(@Nonnull final AdInfoErrorCode errorCode) {
        Preconditions.checkNotNull(errorCode, "errorCode");
        // The message is the reportable string of the content error that the AdInfo code maps to.
        fatalError(errorCode, AdManagerBasedAdClip.convertAdInfoErrorToContentError(errorCode).toReportableString());
    }

    /**
     * Called by CSM to request client-side ad termination due to a fatal error.
     */
    public void fatalError(@Nonnull final AdInfoErrorCode errorCode, @Nonnull final String errorMessage) {
        Preconditions.checkNotNull(errorCode, "errorCode");
        Preconditions.checkNotNull(errorMessage, "errorMessage");
        // Removes the observer even when the state check below fails and nothing else happens.
        deInitVisibilityObserver();
        FatalErrorArgs fatalErrorArgs = new FatalErrorArgs(errorCode.getErrorCode(), errorMessage);
        AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler = mAdClipSimidCreativeJSHandler.get();

        // Only a PLAYING clip is terminated. The compareAndSet lets a single caller perform the
        // reports, so repeated fatal errors are reported once.
        if(adClipSimidCreativeJSHandler != null && mAdClipState.compareAndSet(AdClipSimidState.PLAYING, AdClipSimidState.FATAL_ERROR)) {
            hideWebview(true);
            mAdClipState.set(AdClipSimidState.FATAL_ERROR);

            // Reports go in this order: error URI, fatal Aloysius error, creative notification,
            // player event, then the pmet counter.
            reportIVAError(errorCode);
            reportAloysiusError(errorMessage, errorMessage, errorCode, true);
            adClipSimidCreativeJSHandler.fatalError(mAdClipSimidId, fatalErrorArgs);
            mIvaEventReporter.reportPlayerFatalError(errorMessage);
            adClipSimidCreativeJSHandler.reportCounterMetricToPmet(IVAPmetMetric.PLAYER_FATAL_ERROR);
        }
    }

    public void postMediaStalled() {
        // Stalled is gated like playing: after a successful preload or while PLAYING.
        AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler = mAdClipSimidCreativeJSHandler.get();
        if(adClipSimidCreativeJSHandler != null
            && (mAdClipState.get() == AdClipSimidState.PRELOAD_SUCCEEDED
            || mAdClipState.get() == AdClipSimidState.PLAYING)) {

            adClipSimidCreativeJSHandler.postMediaStalled(mAdClipSimidId);
        }
    }

    public String getAdId() {
        return mAdInfo.getAdId();
    }

    public double getAdEndTimeInSeconds() {
        // Start plus duration; for example, a start of 100 and a duration of 30 give 130.
        return mAdStartTime + mAdDuration;
    }

    public double getAdStartTimeInSeconds() {
        return mAdStartTime;
    }

    public @Nonnull AdClipSimidState getAdClipState() {
        return mAdClipState.get();
    }

    /**
     * Sets the handler directly, skipping the set-once check and the wiring into the error
     * reporter that preloadCreative does.
     */
    public void forTest_setAdClipSimidCreativeJsHandler(@Nonnull final AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler) {
        mAdClipSimidCreativeJSHandler.set(Preconditions.checkNotNull(adClipSimidCreativeJSHandler, "adClipSimidCreativeJSHandler"));
    }

    public void forTest_setAdClipState(@Nonnull final AdClipSimidState adClipSimidState) {
        // Sets any state without the transition checks the public methods apply.
        mAdClipState.set(Preconditions.checkNotNull(adClipSimidState, "adClipSimidState"));
    }

    public @Nonnull String forTest_getAdClipSimidId() {
        return mAdClipSimidId;
    }

    public void setAdRelativeCurrentTime(final double duration) {
        // Only positions strictly after the start update the fields; for example, 130 with a start
        // of 100 stores 30 and the string "30.0". Earlier positions keep the previous value.
        if (duration > mAdStartTime) {
            mRelativeCurrentTime = duration - mAdStartTime;
            mRelativeCurrentTimeStr = String.valueOf(mRelativeCurrentTime);
        }
    }

    public void setIVAEventReporter(@Nonnull final IvaEventReporter ivaEventReporter) {
        // Affects every later event report, including those from the preload listener and the
        // webview listener.
        mIvaEventReporter = Preconditions.checkNotNull(ivaEventReporter, "ivaEventReporter");
    }

    /**
     * Reports the metrics as specified by the given pmet and aloysius metrics
     * @param iVAPmetMetric pmet metric to be reported
     * @param ivaCounterMetric aloysius metric to be reported
     */
    public void reportMetrics(@Nonnull final IVAPmetMetric iVAPmetMetric, @Nonnull final IvaAloysiusMetric.IvaCounterMetric ivaCounterMetric){
        // Reads the handler without a null check, so every caller in this class invokes it only
        // after a handler is stored.
        mAdClipSimidCreativeJSHandler.get().reportCounterMetricToPmet(iVAPmetMetric);
        mIvaEventReporter.reportCreativeEvent(ivaCounterMetric);
    }

    /**
     * Reports the given error both as an IVA error and as an aloysius error
     * @param ivaErrorCode error to be reported
     */
    public void reportErrors(@Nonnull final IVAErrorCode ivaErrorCode){
        Preconditions.checkNotNull(ivaErrorCode, "ivaErrorCode");
        // The error URI report goes first, then the Aloysius report. Before preload, only the
        // first can happen.
        reportIVAError(ivaErrorCode);
        reportAloysiusError(ivaErrorCode);
    }

    /**
     * Create an listener instance for managing updates when the simid creative is visible
     */
    private IVAWebViewVisibilityListener createWebviewVisibilityListener() {
        // Each callback reads the handler at call time, so a show before preload reports nothing.
        return new IVAWebViewVisibilityListener() {
            @Override
            public void onWebviewShown() {
                final AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler = mAdClipSimidCreativeJSHandler.get();
                if (adClipSimidCreativeJSHandler != null) {
                    // Every show marks the app as foregrounded for this clip and counts another
                    // impression, so repeated shows count repeated impressions.
                    adClipSimidCreativeJSHandler.appForegrounded(mAdClipSimidId, true);
                    reportMetrics(IVAPmetMetric.CREATIVE_IMPRESSION, IvaAloysiusMetric.IvaCounterMetric.CREATIVE_IMPRESSION);
                }
            }

            @Override
            public void onWebviewHidden() {
                // A hide only records an event; it does not touch the handler or the state.
                mIvaEventReporter.reportCreativeEvent(IvaAloysiusMetric.IvaCounterMetric.IVA_WEBVIEW_HIDDEN);
            }
        };
    }

    private void initVisibilityObserver(final String adClipSimidId, final AdClipSimidCreativeJSHandler adClipSimidCreativeJSHandler) {
        synchronized(mAdClipSimidPlayerVisibilityObserverLock) {
            // Skipped once de-init has happened, so an end or fatal error that wins the race
            // leaves no observer attached.
            if(!mIsPlayerVisibilityObserverDeInited) {
                mAdClipSimidPlayerVisibilityObserver = new AdClipSimidPlayerVisibilityObserver(adClipSimidId, adClipSimidCreativeJSHandler);
                mAdClipSimidPlayerVisibilityObserver.addListener();
            }
        }
    }

    private void deInitVisibilityObserver() {
        synchronized(mAdClipSimidPlayerVisibilityObserverLock) {
            // Set before the removal, so a concurrent init blocked on the lock sees it and gives
            // up.
            mIsPlayerVisibilityObserverDeInited = true;
            AdVisibilityLifecycleObserver adObserverToRemove = mAdClipSimidPlayerVisibilityObserver;
            // Cleared under the lock before the listener is removed, so a repeat de-init finds
            // null and removes nothing twice.
            mAdClipSimidPlayerVisibilityObserver = null;
            if (adObserverToRemove != null) {
                adObserverToRemove.removeListener();
            }
        }
    }

}
