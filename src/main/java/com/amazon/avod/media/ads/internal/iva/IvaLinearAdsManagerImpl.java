/*
 * Relays playback events from the player's event bus to interactive linear-ad creatives. The
 * constructor registers this object as a bus handler and, when IVA is enabled server-side and a
 * JSIDF creative manager is supplied, passes that manager to the shared creative manager proxy.
 * Each subscribed playback event becomes a media-state message that the live eventing helper posts
 * to whichever SIMID player the proxy reports as active. Status events instead push the current
 * video position to the proxy. deInit unloads creatives and unregisters from the bus at most once,
 * and a playback stop also unregisters.
 */
package com.amazon.avod.media.ads.internal.iva;

import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.ads.api.livetracking.Extension;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.parsers.IvaExtensionUnifiedParser;
import com.amazon.avod.ads.parser.vast.IvaVastExtension;
import com.amazon.avod.media.ads.internal.AdErrorReporter;
import com.amazon.avod.media.ads.internal.LiveAdUtil;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.playback.config.IvaLiveEventConfig;
import com.amazon.avod.playback.config.IvaServerConfig;
import com.amazon.avod.playback.event.playback.BufferStartEvent;
import com.amazon.avod.playback.event.playback.BufferStopEvent;
import com.amazon.avod.playback.event.playback.FatalPlaybackErrorEvent;
import com.amazon.avod.playback.event.playback.PauseEvent;
import com.amazon.avod.playback.event.playback.PlaybackStartEvent;
import com.amazon.avod.playback.event.playback.PlaybackStopEvent;
import com.amazon.avod.playback.event.playback.ResumeEvent;
import com.amazon.avod.playback.event.playback.StatusEvent;
import com.amazon.avod.playback.session.AmazonVideoPlayer;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidPlayer;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidPlayerFactory;
import com.amazon.avod.playback.session.iva.simid.IvaEventReporter;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class IvaLinearAdsManagerImpl implements IvaLinearAdsManager {

    /**
     * Guards deInit: the first call flips this from false to true, so the unloading and
     * unregistering run at most once, even when callers race.
     */
    private final AtomicBoolean mDeInited = new AtomicBoolean(false);

    private final EventDispatcher mPlaybackEventDispatcher;

    /**
     * Holds whatever CastUtils.castTo returns for the supplied player and may be null. When it is
     * null, isExtensionSupported returns false and status events send no time update.
     */
    @Nullable
    private final AmazonVideoPlayer mAmazonVideoPlayer;

    @Nonnull
    private final IvaServerConfig mIvaServerConfig;

    @Nonnull
    private final IvaLiveEventConfig mIvaLiveEventConfig;

    @Nonnull
    private final IvaCreativeManagerProxy mIvaCreativeManagerProxy;

    @Nonnull
    private final AdHttpClient mAdHttpClient;

    /**
     * Left non-final so the package-private setter at the end of the class can swap the eventing
     * helper after construction.
     */
    @Nonnull
    private IvaLiveEventing mIvaLiveEventing;

    public IvaLinearAdsManagerImpl(AdHttpClient adHttpClient,
                            IvaJSIDFCreativeManager ivaJSIDFCreativeManager,
                            @Nonnull VideoPlayer videoPlayer,
                            @Nonnull final EventDispatcher eventDispatcher,
                            @Nonnull final IvaServerConfig iVAServerConfig,
                            @Nonnull final IvaLiveEventConfig iVALiveEventConfig,
                            @Nonnull final IvaCreativeManagerProxy ivaCreativeManagerProxy,
                            @Nonnull final IvaLiveEventing iVALiveEventing) {

        mPlaybackEventDispatcher = Preconditions.checkNotNull(eventDispatcher, "eventDispatcher can't be null");
        mAdHttpClient = Preconditions.checkNotNull(adHttpClient, "adHttpClient can't be null");
        mIvaLiveEventing = Preconditions.checkNotNull(iVALiveEventing, "ivaLiveEventing can't be null");
        mAmazonVideoPlayer = CastUtils.castTo(videoPlayer, AmazonVideoPlayer.class);
        mIvaServerConfig = Preconditions.checkNotNull(iVAServerConfig, "ivaServerConfig can't be null");
        mIvaLiveEventConfig = Preconditions.checkNotNull(iVALiveEventConfig, "ivaLiveEventConfig can't be null");
        mIvaCreativeManagerProxy = Preconditions.checkNotNull(ivaCreativeManagerProxy, "ivaCreativeManagerProxy can't be null");
        // Registration comes after every field is assigned, so an event delivered as soon as this
        // handler is on the bus finds its fields populated.
        initializePlaybackEventBus();

        // A null manager is skipped even when IVA is enabled. The convenience constructor passes
        // null whenever its player is null.
        if (mIvaServerConfig.getEnableIVA() && ivaJSIDFCreativeManager != null) {
            mIvaCreativeManagerProxy.registerJSIDFCreativeManager(ivaJSIDFCreativeManager);
        }
    }

    public IvaLinearAdsManagerImpl(AdHttpClient adHttpClient,
                            @Nonnull AdErrorReporter errorReporter,
                            @Nonnull IvaCreativeManagerProxy ivaCreativeManagerProxy,
                            VideoPlayer videoPlayer,
                            @Nonnull EventDispatcher eventDispatcher) {
        // Builds a JSIDF creative manager only for a non-null player, and supplies the singleton
        // server and live-event configs plus a fresh IvaLiveEventing.
        this (
                adHttpClient,
                (videoPlayer == null) ? null : new IvaJSIDFCreativeManager(
                    videoPlayer,
                    IvaEventReporter.getInstance(),
                    errorReporter,
                    AdClipSimidPlayerFactory.standardDefault()),
                videoPlayer,
                eventDispatcher,
                IvaServerConfig.getInstance(),
                IvaLiveEventConfig.getInstance(),
                ivaCreativeManagerProxy,
                new IvaLiveEventing());
    }

    @Override
    public void onExtensionReceived(IvaVastExtension extension) {
        // The extension's content is not read here. Receiving one only prompts the proxy to get
        // ready for IVA.
        mIvaCreativeManagerProxy.prepareForIVA();
    }

    @Override
    public boolean isExtensionSupported(Extension extension) {
        PlayerDLog.logf("IvaLinearAdsManagerImpl::isExtensionSupported");
        // Either config flag is enough. For example, with IVA disabled server-side but live events
        // enabled, a cast player present and a recognised extension type, the result is true. A
        // null cast player makes it false whatever the flags are.
        return (mIvaServerConfig.getEnableIVA() || mIvaLiveEventConfig.isIvaLiveEventEnabled()) &&
                    mAmazonVideoPlayer != null &&
                    IvaExtensionUnifiedParser.isIvaExtension(extension.getType());
    }

    private void initializePlaybackEventBus() {
        mPlaybackEventDispatcher.registerEventBusHandler(this);
    }

    private void deInitializePlaybackEventBus() {
        mPlaybackEventDispatcher.unregisterEventBusHandler(this);
    }

    @Override
    public void deInit() {
        if (mDeInited.compareAndSet(false, true)) {
            // The empty list is the argument given to the proxy's unload call. The proxy decides
            // what that means for loaded creatives.
            mIvaCreativeManagerProxy.unloadAllCreatives(Collections.EMPTY_LIST);
            deInitializePlaybackEventBus();
        }
    }

    @Nullable
    @Override
    public AdClipSimidPlayer getActiveSimidPlayer() {
        // May be null when no SIMID player is active. Every handler below passes this value
        // straight to the live eventing helper.
        return mIvaCreativeManagerProxy.getCurrentSimidPlayer();
    }

    @Override
    @Subscribe
    public void handlePlaybackStartEvent(@Nonnull final PlaybackStartEvent event) {
        Preconditions.checkNotNull(event, "event");
        // Playback start, restart and buffer stop all map to the same media-playing message.
        mIvaLiveEventing.postMediaPlaying(getActiveSimidPlayer());
    }

    @Override
    @Subscribe
    public void handlePlaybackRestartEvent(@Nonnull final PlaybackRestartEvent event) {
        Preconditions.checkNotNull(event, "event");
        mIvaLiveEventing.postMediaPlaying(getActiveSimidPlayer());
    }

    @Override
    @Subscribe
    public void handlePlaybackStopEvent(@Nonnull final PlaybackStopEvent event) {
        Preconditions.checkNotNull(event, "event");
        mIvaLiveEventing.postMediaEnded(getActiveSimidPlayer());
        // Unregisters without setting mDeInited, so a later deInit still unloads creatives and
        // unregisters a second time.
        deInitializePlaybackEventBus();
    }

    @Override
    @Subscribe
    public void handlePauseEvent(@Nonnull final PauseEvent event) {
        Preconditions.checkNotNull(event, "event");
        // A pause maps to a pause message, and the matching resume sends a play message rather
        // than a playing one.
        mIvaLiveEventing.postMediaPause(getActiveSimidPlayer());
    }

    @Override
    @Subscribe
    public void handleResumeEvent(@Nonnull final ResumeEvent event) {
        Preconditions.checkNotNull(event, "event");
        mIvaLiveEventing.postMediaPlay(getActiveSimidPlayer());
    }

    @Override
    @Subscribe
    public void handleBufferStartEvent(@Nonnull final BufferStartEvent event) {
        Preconditions.checkNotNull(event, "event");
        // Buffering is reported as a stall, which the buffer-stop handler below follows with
        // media-playing.
        mIvaLiveEventing.postMediaStalled(getActiveSimidPlayer());
    }

    @Override
    @Subscribe
    public void handleBufferStopEvent(@Nonnull final BufferStopEvent event) {
        Preconditions.checkNotNull(event, "event");
        mIvaLiveEventing.postMediaPlaying(getActiveSimidPlayer());
    }

    @Override
    @Subscribe
    public void handleFatalPlaybackErrorEvent(@Nonnull final FatalPlaybackErrorEvent event) {
        Preconditions.checkNotNull(event, "event");
        // Every fatal playback error is reported with the general linear error code, whatever the
        // event itself carries.
        mIvaLiveEventing.fatalError(getActiveSimidPlayer(), AdInfoErrorCode.GENERAL_LINEAR_ERROR);
    }


    @Override
    @Subscribe
    public void handleStatusEvent(@Nonnull final StatusEvent event) {
        Preconditions.checkNotNull(event, "event");
        if (mAmazonVideoPlayer != null) {
            // The position is in milliseconds; for example, 90 seconds into the stream gives
            // 90000, which is what the proxy receives to time its creatives.
            final long rawTimeElapsed = LiveAdUtil.getRawVideoPositionInMillisecond(mAmazonVideoPlayer);
            mIvaCreativeManagerProxy.handleMediaTimeUpdate(rawTimeElapsed);
        }
    }

    /**
     * After this call, every later event goes to the replacement helper.
     */
    void setIVALiveEventing(@Nonnull IvaLiveEventing ivaLiveEventing) {
        mIvaLiveEventing = ivaLiveEventing;
    }
}
