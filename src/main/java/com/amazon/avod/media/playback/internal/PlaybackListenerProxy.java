/*
 * Fans playback events out to registered listeners: the proxy implements fourteen listener
 * interfaces and owns one listener set per interface, and each callback it receives is forwarded
 * to the matching set, which notifies its members. Registration (addListener/removeListener
 * overloads) and every callback forward synchronize on the same mMutex, so a listener cannot be
 * added or removed while a notification is running through the proxy. Events reach only the
 * listeners registered for that event's interface, so a listener must be registered once per
 * interface whose events it wants. The two send methods are extra entry points that feed the
 * buffer set just like onBufferStart and onBufferEnd.
 */
package com.amazon.avod.media.playback.internal;

import com.amazon.avod.ads.api.live.FlushMetadataMessage;
import com.amazon.avod.ads.api.live.LiveAdEndInfo;
import com.amazon.avod.ads.api.live.LiveAdMetadata;
import com.amazon.avod.ads.api.live.LiveAdStartInfo;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.internal.listener.AudioTrackChangeListenerSet;
import com.amazon.avod.media.playback.internal.listener.LiveAdEventListenerSet;
import com.amazon.avod.media.playback.internal.listener.LiveAdMetadataListenerSet;
import com.amazon.avod.media.playback.internal.listener.LiveEventStateListenerSet;
import com.amazon.avod.media.playback.internal.listener.LiveTimeWindowEventListenerSet;
import com.amazon.avod.media.playback.internal.listener.PlaybackAdStateChangeListenerSet;
import com.amazon.avod.media.playback.internal.listener.PlaybackContentEventListenerSet;
import com.amazon.avod.media.playback.internal.listener.PlaybackEventListenerSet;
import com.amazon.avod.media.playback.internal.listener.PlaybackPerformanceEventListenerSet;
import com.amazon.avod.media.playback.internal.listener.PlaybackQualityChangedEventListenerSet;
import com.amazon.avod.media.playback.internal.listener.PlaybackRightsValidatedListenerSet;
import com.amazon.avod.media.playback.internal.listener.PlaybackSessionBufferEventListenerSet;
import com.amazon.avod.media.playback.internal.listener.PlaybackStateEventListenerSet;
import com.amazon.avod.media.playback.internal.listener.PlaybackTimeDataChangeEventListenerSet;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.BufferingAnalysis;
import com.amazon.avod.playback.LiveAdEventListener;
import com.amazon.avod.playback.LiveAdMetadataListener;
import com.amazon.avod.playback.LiveEventStateListener;
import com.amazon.avod.playback.LiveTimeWindowEventListener;
import com.amazon.avod.playback.PlaybackAdStateChangeListener;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackContentEventListener;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackEventListener;
import com.amazon.avod.playback.PlaybackPerformanceEventListener;
import com.amazon.avod.playback.PlaybackPerformanceReport;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;
import com.amazon.avod.playback.PlaybackRightsValidatedListener;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playback.PlaybackTimeDataEventListener;
import com.amazon.avod.playbackresource.PlaybackResourcesInterface;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Notifies all registered listeners about playback events.
 */
public class PlaybackListenerProxy implements AudioTrackChangeListener, PlaybackContentEventListener,
        PlaybackStateEventListener, PlaybackSessionBufferEventListener, PlaybackQualityChangedEventListener,
        PlaybackEventListener, PlaybackPerformanceEventListener, PlaybackAdStateChangeListener,
        LiveTimeWindowEventListener, PlaybackTimeDataEventListener, LiveEventStateListener,
        PlaybackRightsValidatedListener, LiveAdMetadataListener, LiveAdEventListener {

    // lock guarding listener registration and event dispatch
    private final Object mMutex = new Object();

    /**
     * One set per implemented interface; all are final and assigned once in the constructor, so
     * the proxy holds the same set instances for its whole life and only their contents change.
     */
    private final AudioTrackChangeListenerSet mAudioTrackChangeListenerSet;
    private final PlaybackContentEventListenerSet mPlaybackContentEventListenerSet;
    private final PlaybackStateEventListenerSet mStateEventListenerSet;
    private final PlaybackQualityChangedEventListenerSet mQualityEventListenerSet;
    private final PlaybackSessionBufferEventListenerSet mBufferEventListenerSet;
    private final PlaybackEventListenerSet mPlaybackEventListenerSet;
    private final PlaybackPerformanceEventListenerSet mPerformanceEventListenerSet;
    private final PlaybackAdStateChangeListenerSet mPlaybackAdStateChangeListenerSet;
    private final LiveTimeWindowEventListenerSet mLiveTimeWindowEventListenerSet;
    private final PlaybackTimeDataChangeEventListenerSet mPlaybackTimeDataChangeEventListenerSet;
    private final LiveEventStateListenerSet mLiveEventStateListenerSet;
    private final PlaybackRightsValidatedListenerSet mPlaybackRightsValidatedListenerSet;
    private final LiveAdMetadataListenerSet mLiveAdMetadataListenerSet;
    /**
     * Despite its name this field holds the LiveAdEventListenerSet that receives live ad start,
     * live ad end and onReceiveAisSignal callbacks.
     */
    private final LiveAdEventListenerSet mLiveAdEventListener;

    /**
     * Parameter order differs from field order: the fourth argument is the buffer set and the
     * fifth is the quality set, so callers passing sets positionally must follow this signature,
     * not the field list.
     */
    PlaybackListenerProxy(@Nonnull final AudioTrackChangeListenerSet audioTrackChangeListenerSet,
            @Nonnull final PlaybackContentEventListenerSet playbackContentEventListenerSet,
            @Nonnull final PlaybackStateEventListenerSet stateEventListenerSet,
            @Nonnull final PlaybackSessionBufferEventListenerSet bufferEventListenerSet,
            @Nonnull final PlaybackQualityChangedEventListenerSet qualityEventListenerSet,
            @Nonnull final PlaybackEventListenerSet playbackEventListenerSet,
            @Nonnull final PlaybackPerformanceEventListenerSet performanceEventListenerSet,
            @Nonnull final PlaybackAdStateChangeListenerSet playbackAdStateChangeListenerSet,
            @Nonnull final LiveTimeWindowEventListenerSet liveTimeWindowEventListenerSet,
            @Nonnull final PlaybackTimeDataChangeEventListenerSet playbackTimeDataChangeEventListenerSet,
            @Nonnull final LiveEventStateListenerSet liveEventStateListenerSet,
            @Nonnull final PlaybackRightsValidatedListenerSet playbackRightsValidatedListenerSet,
            @Nonnull final LiveAdMetadataListenerSet liveAdMetadataListenerSet,
            @Nonnull final LiveAdEventListenerSet liveAdEventListener) {
        mAudioTrackChangeListenerSet = audioTrackChangeListenerSet;
        mPlaybackContentEventListenerSet = playbackContentEventListenerSet;
        mStateEventListenerSet = stateEventListenerSet;
        mQualityEventListenerSet = qualityEventListenerSet;
        mBufferEventListenerSet = bufferEventListenerSet;
        mPlaybackEventListenerSet = playbackEventListenerSet;
        mPerformanceEventListenerSet = performanceEventListenerSet;
        mPlaybackAdStateChangeListenerSet = playbackAdStateChangeListenerSet;
        mLiveTimeWindowEventListenerSet = liveTimeWindowEventListenerSet;
        mPlaybackTimeDataChangeEventListenerSet = playbackTimeDataChangeEventListenerSet;
        mLiveEventStateListenerSet = liveEventStateListenerSet;
        mPlaybackRightsValidatedListenerSet = playbackRightsValidatedListenerSet;
        mLiveAdMetadataListenerSet = liveAdMetadataListenerSet;
        mLiveAdEventListener = liveAdEventListener;
    }

    /**
     * Builds a proxy with fresh, empty sets, so each proxy built this way has registrations
     * independent of any other proxy; the arguments are in the same buffer-then-quality order the
     * package-private constructor expects.
     */
    public PlaybackListenerProxy() {
        this(
                new AudioTrackChangeListenerSet(),
                new PlaybackContentEventListenerSet(),
                new PlaybackStateEventListenerSet(),
                new PlaybackSessionBufferEventListenerSet(),
                new PlaybackQualityChangedEventListenerSet(),
                new PlaybackEventListenerSet(),
                new PlaybackPerformanceEventListenerSet(),
                new PlaybackAdStateChangeListenerSet(),
                new LiveTimeWindowEventListenerSet(),
                new PlaybackTimeDataChangeEventListenerSet(),
                new LiveEventStateListenerSet(),
                new PlaybackRightsValidatedListenerSet(),
                new LiveAdMetadataListenerSet(),
                new LiveAdEventListenerSet()
        );
    }

    /**
     * Empties all fourteen sets one after another in field order; after it returns, callbacks
     * still reach the sets but find no listeners until new ones are added.
     */
    public void clearAllListeners() {
        mAudioTrackChangeListenerSet.clear();
        mPlaybackContentEventListenerSet.clear();
        mStateEventListenerSet.clear();
        mQualityEventListenerSet.clear();
        mBufferEventListenerSet.clear();
        mPlaybackEventListenerSet.clear();
        mPerformanceEventListenerSet.clear();
        mPlaybackAdStateChangeListenerSet.clear();
        mLiveTimeWindowEventListenerSet.clear();
        mPlaybackTimeDataChangeEventListenerSet.clear();
        mLiveEventStateListenerSet.clear();
        mPlaybackRightsValidatedListenerSet.clear();
        mLiveAdMetadataListenerSet.clear();
        mLiveAdEventListener.clear();
    }

    /**
     * The addListener overloads are chosen at compile time by the argument's static type, so a
     * listener whose static type implements several of these interfaces is an ambiguous call and
     * must be cast to the interface whose set it should join; each call registers in exactly one
     * set.
     */
    public void addListener(@Nonnull final AudioTrackChangeListener audioTrackChangeListener) {
        // Takes mMutex so registration cannot interleave with a callback that is notifying this
        // same set.
        synchronized (mMutex) {
            mAudioTrackChangeListenerSet.addListener(audioTrackChangeListener);
        }
    }

    public void addListener(@Nonnull final PlaybackContentEventListener contentEventListener) {
        synchronized (mMutex) {
            mPlaybackContentEventListenerSet.addListener(contentEventListener);
        }
    }

    public void addListener(@Nonnull final PlaybackEventListener eventListener) {
        synchronized (mMutex) {
            mPlaybackEventListenerSet.addListener(eventListener);
        }
    }

    public void addListener(@Nonnull final PlaybackQualityChangedEventListener listener) {
        synchronized (mMutex) {
            mQualityEventListenerSet.addListener(listener);
        }
    }

    public void addListener(@Nonnull final PlaybackSessionBufferEventListener listener) {
        synchronized (mMutex) {
            mBufferEventListenerSet.addListener(listener);
        }
    }

    public void addListener(
            @Nonnull final PlaybackStateEventListener stateEventListener) {
        synchronized (mMutex) {
            mStateEventListenerSet.addListener(stateEventListener);
        }
    }

    public void addListener(@Nonnull final PlaybackPerformanceEventListener performanceEventListener) {
        synchronized (mMutex) {
            mPerformanceEventListenerSet.addListener(performanceEventListener);
        }
    }

    public void addListener(@Nonnull final PlaybackAdStateChangeListener playbackAdStateChangeListener) {
        synchronized (mMutex) {
            mPlaybackAdStateChangeListenerSet.addListener(playbackAdStateChangeListener);
        }
    }

    public void addListener(@Nonnull final LiveTimeWindowEventListener liveTimeWindowEventListener) {
        synchronized (mMutex) {
            mLiveTimeWindowEventListenerSet.addListener(liveTimeWindowEventListener);
        }
    }

    /**
     * The parameter type is PlaybackTimeDataEventListener but the listener lands in the
     * PlaybackTimeDataChangeEventListenerSet, which is also the set onTimeDataChange dispatches
     * to.
     */
    public void addListener(@Nonnull final PlaybackTimeDataEventListener playbackTimeDataChangeEventListener) {
        synchronized (mMutex) {
            mPlaybackTimeDataChangeEventListenerSet.addListener(playbackTimeDataChangeEventListener);
        }
    }

    public void addListener(@Nonnull final LiveEventStateListener liveEventStateListener) {
        synchronized (mMutex) {
            // Preconditions.checkNotNull throws NullPointerException with the given message on
            // null and otherwise returns the same reference, so a null never reaches the set.
            mLiveEventStateListenerSet.addListener(Preconditions.checkNotNull(liveEventStateListener, "liveEventStateListener"));
        }
    }

    public void addListener(@Nonnull final PlaybackRightsValidatedListener playbackRightsValidatedListener) {
        synchronized (mMutex) {
            mPlaybackRightsValidatedListenerSet.addListener(Preconditions.checkNotNull(playbackRightsValidatedListener, "playbackRightsValidatedListener"));
        }
    }

    public void addListener(@Nonnull final LiveAdMetadataListener liveAdMetadataListener) {
        // This outer check throws before the lock is taken, so the second check inside the
        // synchronized block only sees a non-null argument; a null call fails with the "can't be
        // null" message.
        Preconditions.checkNotNull(liveAdMetadataListener, "liveAdMetadataListener can't be null");
        synchronized (mMutex) {
            mLiveAdMetadataListenerSet.addListener(Preconditions.checkNotNull(liveAdMetadataListener, "liveAdMetadataListener"));
        }
    }

    public void addListener(@Nonnull final LiveAdEventListener liveAdEventListener) {
        Preconditions.checkNotNull(liveAdEventListener, "liveAdEventListener can't be null");
        synchronized (mMutex) {
            mLiveAdEventListener.addListener(Preconditions.checkNotNull(liveAdEventListener, "liveAdEventListener"));
        }
    }

    /**
     * Removal mirrors registration: the overload picked by static type decides which single set is
     * changed, so a listener registered under several interfaces needs one removeListener call per
     * interface.
     */
    public void removeListener(@Nonnull final AudioTrackChangeListener audioTrackChangeListener) {
        synchronized (mMutex) {
            mAudioTrackChangeListenerSet.removeListener(audioTrackChangeListener);
        }
    }

    public void removeListener(@Nonnull final PlaybackContentEventListener contentEventListener) {
        synchronized (mMutex) {
            mPlaybackContentEventListenerSet.removeListener(contentEventListener);
        }
    }

    public void removeListener(@Nonnull final PlaybackEventListener eventListener) {
        synchronized (mMutex) {
            mPlaybackEventListenerSet.removeListener(eventListener);
        }
    }

    public void removeListener(@Nonnull final PlaybackQualityChangedEventListener qualityListener) {
        synchronized (mMutex) {
            mQualityEventListenerSet.removeListener(qualityListener);
        }
    }

    public void removeListener(@Nonnull final PlaybackSessionBufferEventListener bufferListener) {
        synchronized (mMutex) {
            mBufferEventListenerSet.removeListener(bufferListener);
        }
    }

    public void removeListener(@Nonnull final PlaybackStateEventListener stateEventListener) {
        synchronized (mMutex) {
            mStateEventListenerSet.removeListener(stateEventListener);
        }
    }

    public void removeListener(@Nonnull final PlaybackPerformanceEventListener performanceEventListener) {
        synchronized (mMutex) {
            mPerformanceEventListenerSet.removeListener(performanceEventListener);
        }
    }

    public void removeListener(@Nonnull final PlaybackAdStateChangeListener playbackAdStateChangeListener) {
        synchronized (mMutex) {
            mPlaybackAdStateChangeListenerSet.removeListener(playbackAdStateChangeListener);
        }
    }

    public void removeListener(@Nonnull final LiveTimeWindowEventListener liveTimeWindowEventListener) {
        synchronized (mMutex) {
            mLiveTimeWindowEventListenerSet.removeListener(liveTimeWindowEventListener);
        }
    }

    public void removeListener(@Nonnull final PlaybackTimeDataEventListener playbackTimeDataEventListener) {
        synchronized (mMutex) {
            mPlaybackTimeDataChangeEventListenerSet.removeListener(playbackTimeDataEventListener);
        }
    }

    /**
     * Null is rejected with NullPointerException here before the set is touched, the same way as
     * the matching addListener.
     */
    public void removeListener(@Nonnull final LiveEventStateListener liveEventStateListener) {
        synchronized (mMutex) {
            mLiveEventStateListenerSet.removeListener(Preconditions.checkNotNull(liveEventStateListener, "liveEventStateListener"));
        }
    }

    public void removeListener(@Nonnull final PlaybackRightsValidatedListener playbackRightsValidatedListener) {
        synchronized (mMutex) {
            mPlaybackRightsValidatedListenerSet.removeListener(Preconditions.checkNotNull(playbackRightsValidatedListener, "playbackRightsValidatedListener"));
        }
    }

    /**
     * As in the matching addListener, the outer check throws for null before the lock, leaving the
     * inner check nothing to catch.
     */
    public void removeListener(@Nonnull final LiveAdMetadataListener liveAdMetadataListener) {
        Preconditions.checkNotNull(liveAdMetadataListener, "liveAdMetadataListener can't be null");
        synchronized (mMutex) {
            mLiveAdMetadataListenerSet.removeListener(Preconditions.checkNotNull(liveAdMetadataListener, "liveAdMetadataListener"));
        }
    }

    public void removeListener(@Nonnull final LiveAdEventListener liveAdEventListener) {
        Preconditions.checkNotNull(liveAdEventListener, "liveAdEventListener can't be null");
        synchronized (mMutex) {
            mLiveAdEventListener.removeListener(Preconditions.checkNotNull(liveAdEventListener, "liveAdEventListener"));
        }
    }

    /**
     * Every callback below holds mMutex for the whole time the set notifies its listeners, so a
     * slow listener delays other threads' events and registration calls; Java monitors are
     * reentrant, so a listener calling addListener or removeListener on the same thread does not
     * block on mMutex.
     */
    @Override
    public void onAudioTrackChangeStarted(@Nonnull final Optional<String> fromAudioTrackId, @Nonnull final Optional<String> toAudioTrackId) {
        synchronized (mMutex) {
            mAudioTrackChangeListenerSet.onAudioTrackChangeStarted(fromAudioTrackId, toAudioTrackId);
        }
    }

    /**
     * Forwards the completion status unchanged to the same set that received
     * onAudioTrackChangeStarted.
     */
    @Override
    public void onAudioTrackChangeCompleted(@Nonnull final Status audioTrackChangeStatus) {
        synchronized (mMutex) {
            mAudioTrackChangeListenerSet.onAudioTrackChangeCompleted(audioTrackChangeStatus);
        }
    }

    /**
     * The resolutions array is handed over as the same reference, so listeners see whatever the
     * caller later writes into it.
     */
    @Override
    public void onContentMetadataAvailable(
            @Nonnull final VideoResolution[] availableResolutions,
            double timeOffsetInSeconds) {
        synchronized (mMutex) {
            mPlaybackContentEventListenerSet.onContentMetadataAvailable(availableResolutions, timeOffsetInSeconds);
        }
    }

    @Override
    public void onContentDownloaded() {
        synchronized (mMutex) {
            mPlaybackContentEventListenerSet.onContentDownloaded();
        }
    }

    /**
     * Arguments pass through untouched; the proxy does not check qualityIndex against the streams
     * array.
     */
    @Override
    public void onVideoQualityChanged(
            final int qualityIndex,
            @Nonnull final VideoResolution stream,
            @Nonnull final VideoResolution[] streams,
            @Nonnull final PlaybackEventContext playbackEventContext) {
        synchronized (mMutex) {
            mQualityEventListenerSet.onVideoQualityChanged(qualityIndex, stream, streams, playbackEventContext);
        }
    }

    /**
     * Shares the quality set with video quality and dynamic range changes, so one set handles all
     * three kinds of quality event.
     */
    @Override
    public void onAudioQualityChanged(
            final int qualityIndex,
            @Nonnull final AudioFormat stream,
            @Nonnull final PlaybackEventContext playbackEventContext) {
        synchronized (mMutex) {
            mQualityEventListenerSet.onAudioQualityChanged(qualityIndex, stream, playbackEventContext);
        }
    }

    /**
     * isHDR is forwarded as-is to the quality set.
     */
    @Override
    public void onDynamicRangeChange(boolean isHDR) {
        synchronized (mMutex) {
            mQualityEventListenerSet.onDynamicRangeChange(isHDR);
        }
    }

    /**
     * Does the same dispatch as sendBufferStartEvent except for the log line; bufferingAnalysis
     * may be null and is passed on as null.
     */
    @Override
    public void onBufferStart(@Nonnull final PlaybackBufferEventType type, @Nonnull final PlaybackEventContext playbackEventContext,
                              @Nullable final BufferingAnalysis bufferingAnalysis) {
        synchronized (mMutex) {
            mBufferEventListenerSet.onBufferStart(type, playbackEventContext, bufferingAnalysis);
        }
    }

    /**
     * bufferPercent is forwarded without any range check.
     */
    @Override
    public void onBufferProgress(final float bufferPercent) {
        synchronized (mMutex) {
            mBufferEventListenerSet.onBufferProgress(bufferPercent);
        }
    }

    @Override
    public void onBufferEnd(final PlaybackBufferEventType type, final PlaybackEventContext playbackEventContext) {
        synchronized (mMutex) {
            mBufferEventListenerSet.onBufferEnd(type, playbackEventContext);
        }
    }

    /**
     * The state callbacks onStart, onResume, onPause, onSeekStart, onSeekEnd, onStop and
     * onRestartSuccess all go to the state set.
     */
    @Override
    public void onStart(final PlaybackEventContext playbackEventContext) {
        synchronized (mMutex) {
            mStateEventListenerSet.onStart(playbackEventContext);
        }
    }

    @Override
    public void onResume(final PlaybackEventContext playbackEventContext) {
        synchronized (mMutex) {
            mStateEventListenerSet.onResume(playbackEventContext);
        }
    }

    @Override
    public void onPause(final PlaybackEventContext playbackEventContext) {
        synchronized (mMutex) {
            mStateEventListenerSet.onPause(playbackEventContext);
        }
    }

    /**
     * The seek span and context are forwarded together in one call under the lock.
     */
    @Override
    public void onSeekStart(final TimeSpan seekTimeSpan, final PlaybackEventContext playbackEventContext) {
        synchronized (mMutex) {
            mStateEventListenerSet.onSeekStart(seekTimeSpan, playbackEventContext);
        }
    }

    @Override
    public void onSeekEnd(final PlaybackEventContext playbackEventContext) {
        synchronized (mMutex) {
            mStateEventListenerSet.onSeekEnd(playbackEventContext);
        }
    }

    /**
     * Unlike the state callbacks around it, onEventEnd is routed to the live event state set, not
     * the playback state set.
     */
    @Override
    public void onEventEnd() {
        synchronized (mMutex) {
            mLiveEventStateListenerSet.onEventEnd();
        }
    }

    @Override
    public void onStop(final PlaybackEventContext playbackEventContext) {
        synchronized (mMutex) {
            mStateEventListenerSet.onStop(playbackEventContext);
        }
    }

    /**
     * Carries no context, unlike the other state callbacks.
     */
    @Override
    public void onRestartSuccess() {
        synchronized (mMutex) {
            mStateEventListenerSet.onRestartSuccess();
        }
    }

    /**
     * A null report is allowed and reaches the performance listeners as null.
     */
    @Override
    public void onLowPerformance(@Nullable final PlaybackPerformanceReport report) {
        synchronized (mMutex) {
            mPerformanceEventListenerSet.onLowPerformance(report);
        }
    }

    /**
     * Logs the buffer type before taking mMutex, so the log call does not run under the lock;
     * afterwards it dispatches exactly like onBufferStart.
     */
    public void sendBufferStartEvent(@Nonnull final PlaybackBufferEventType type, @Nonnull final PlaybackEventContext playbackEventContext,
                                     @Nullable final BufferingAnalysis bufferingAnalysis) {
        PlayerDLog.enterf("Type: %s", type);
        synchronized (mMutex) {
            mBufferEventListenerSet.onBufferStart(type, playbackEventContext, bufferingAnalysis);
        }
    }

    /**
     * Same dispatch as onBufferEnd, with no logging.
     */
    public void sendBufferEndEvent(@Nonnull final PlaybackBufferEventType type,
                                   @Nonnull final PlaybackEventContext playbackEventContext) {
        synchronized (mMutex) {
            mBufferEventListenerSet.onBufferEnd(type, playbackEventContext);
        }
    }

    /**
     * The playback event set receives onCompletion, onError, onPrepared,
     * onPlaybackResourcesAvailable, onStarted and onTerminated.
     */
    @Override
    public void onCompletion() {
        synchronized (mMutex) {
            mPlaybackEventListenerSet.onCompletion();
        }
    }

    @Override
    public void onError(@Nonnull final MediaErrorCode errorCode) {
        synchronized (mMutex) {
            mPlaybackEventListenerSet.onError(errorCode);
        }
    }

    /**
     * onPrepared passes the data source straight through to the playback event set.
     */
    @Override
    public void onPrepared(final PlaybackDataSource playbackDataSource) {
        synchronized (mMutex) {
            mPlaybackEventListenerSet.onPrepared(playbackDataSource);
        }
    }

    /**
     * The resources object is passed to the playback event set without a null check.
     */
    @Override
    public void onPlaybackResourcesAvailable(PlaybackResourcesInterface playbackResources) {
        synchronized (mMutex) {
            mPlaybackEventListenerSet.onPlaybackResourcesAvailable(playbackResources);
        }
    }

    /**
     * Distinct from onStart: onStarted goes to the playback event set with the data source, while
     * onStart goes to the state set with an event context.
     */
    @Override
    public void onStarted(
            @Nonnull final PlaybackDataSource dataSource) {
        synchronized (mMutex) {
            mPlaybackEventListenerSet.onStarted(dataSource);
        }

    }

    @Override
    public void onTerminated() {
        synchronized (mMutex) {
            mPlaybackEventListenerSet.onTerminated();
        }
    }

    /**
     * The new window length, in milliseconds, goes to the live time window set.
     */
    @Override
    public void onTimeWindowRestricted(long newTimeWindowMs) {
        synchronized (mMutex) {
            mLiveTimeWindowEventListenerSet.onTimeWindowRestricted(newTimeWindowMs);
        }
    }

    /**
     * The four ad playback callbacks (loaded, playing, paused, completed) each go to the ad state
     * set with no arguments.
     */
    @Override
    public void onAdPlaybackLoaded() {
        synchronized (mMutex) {
            mPlaybackAdStateChangeListenerSet.onAdPlaybackLoaded();
        }
    }

    @Override
    public void onAdPlaybackPlaying() {
        synchronized (mMutex) {
            mPlaybackAdStateChangeListenerSet.onAdPlaybackPlaying();
        }
    }

    @Override
    public void onAdPlaybackPaused() {
        synchronized (mMutex) {
            mPlaybackAdStateChangeListenerSet.onAdPlaybackPaused();
        }
    }

    @Override
    public void onAdPlaybackCompleted() {
        synchronized (mMutex) {
            mPlaybackAdStateChangeListenerSet.onAdPlaybackCompleted();
        }
    }

    /**
     * currentTimeMs goes to the time data set as received.
     */
    @Override
    public void onTimeDataChange(long currentTimeMs) {
        synchronized (mMutex) {
            mPlaybackTimeDataChangeEventListenerSet.onTimeDataChange(currentTimeMs);
        }
    }

    /**
     * rightsId and the possibly null JSON response are forwarded unchanged; the proxy does not
     * parse the JSON.
     */
    @Override
    public void onPlaybackRightsValidated(@Nonnull String rightsId, @Nullable String playbackRightsResponseJson) {
        synchronized (mMutex) {
            mPlaybackRightsValidatedListenerSet.onPlaybackRightsValidated(rightsId, playbackRightsResponseJson);
        }
    }

    /**
     * Update and flush messages share the live ad metadata set, and because both hold mMutex, one
     * finishes notifying before the other starts.
     */
    @Override
    public void onUpdateLiveAdMetadata(@Nonnull final LiveAdMetadata liveAdMetadata) {
        synchronized (mMutex) {
            mLiveAdMetadataListenerSet.onUpdateLiveAdMetadata(liveAdMetadata);
        }
    }

    @Override
    public void onFlushLiveAdMetadata(@Nonnull final FlushMetadataMessage flushMetadataMessage) {
        synchronized (mMutex) {
            mLiveAdMetadataListenerSet.onFlushLiveAdMetadata(flushMetadataMessage);
        }

    }

    /**
     * The live ad start, end and AIS signal callbacks all go to mLiveAdEventListener under the
     * same lock.
     */
    @Override
    public void onReceiveLiveAdStart(LiveAdStartInfo liveAdStartInfo) {
        synchronized (mMutex) {
            mLiveAdEventListener.onReceiveLiveAdStart(liveAdStartInfo);
        }

    }

    @Override
    public void onReceiveLiveAdEnd(LiveAdEndInfo liveAdEndInfo) {
        synchronized (mMutex) {
            mLiveAdEventListener.onReceiveLiveAdEnd(liveAdEndInfo);
        }

    }

    /**
     * Carries no payload; listeners only learn that the signal arrived.
     */
    @Override
    public void onReceiveAisSignal() {
        synchronized (mMutex) {
            mLiveAdEventListener.onReceiveAisSignal();
        }

    }
}
