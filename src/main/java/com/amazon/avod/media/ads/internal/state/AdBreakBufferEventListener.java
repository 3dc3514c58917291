/*
 * Watches buffering while an ad clip plays and raises an EXCESSIVE_BUFFERING clip error on the ad
 * state machine in two ways: when the break's count of non-initial buffer events passes a
 * configured threshold, or when a single buffering spell outlasts a timer. onStartingClip and
 * onEndingClip bracket the clip, and buffer callbacks outside that window are ignored. Each buffer
 * start runs the break stopwatch and arms a fresh timer whose length comes from calculateTimeout,
 * and each buffer end or clip end stops both. The counter and stopwatch live in the context's
 * AdBreakBufferContext rather than in this listener.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdError;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachine;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.playback.BufferingAnalysis;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;

import java.util.Locale;
import java.util.TimerTask;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is responsible for monitoring ad clips for excessive rebuffering.
 */
public class AdBreakBufferEventListener implements PlaybackSessionBufferEventListener {
    private final AdPlaybackStateMachineContext mContext;
    private final AdsConfig mAdsConfig;
    private final AdPlaybackStateMachine mStateMachine;
    /**
     * Guards mTimer and the stopwatch start and stop, and makes the timer task's mIsActive check
     * line up with onEndingClip, so a pending task cannot fire after the clip has ended.
     */
    private final Object mMutex = new Object();
    /**
     * Armed for the buffering spell in progress and null after stopTimers.
     */
    private AdEnabledPlaybackTimer mTimer;
    private boolean mIsActive = false;

    public AdBreakBufferEventListener(final AdPlaybackStateMachineContext context, final AdsConfig adsConfig,
            final AdPlaybackStateMachine stateMachine) {
        mContext = context;
        mAdsConfig = adsConfig;
        mStateMachine = stateMachine;
    }

    /**
     * Time left before the current buffering spell counts as excessive. The allowance is the break
     * duration in seconds times the configured factor. The time already used is the stopwatch
     * total plus how far playback is into the break: the full durations of the clips before the
     * current one, plus the player's position in the current one. Example: a 60 s break with
     * factor 0.5 allows 30 s. With 10 s clips, the second clip at 3 s and 5 s on the stopwatch,
     * that gives 30 − (5 + 13) = 12 s, which is then capped by the clip buffering timeout.
     */
    private TimeSpan calculateTimeout() {
        final AdClip currentAdClip = mContext.getCurrentAdClip();
        final AdBreak currentAdBreak = mContext.getCurrentAdBreak();
        final AdBreakBufferContext adBreakBufferContext = mContext.getAdBreakBufferContext();

        // the total allowable sum of time rebuffering
        final TimeSpan totalAllowedRebufferTime =
                TimeSpan.fromSeconds(currentAdBreak.getDuration().getTotalSeconds()
                        * mAdsConfig.getAdBreakBufferMillisFactor());

        // the total position of the current ad clip within the duration of the entire ad break
        TimeSpan totalPositionForClips = TimeSpan.ZERO;

        for (AdClip clip : currentAdBreak.getClips()) {
            // This is an identity comparison. If the current clip is not in the break's list,
            // every clip's full duration is summed.
            if (clip == currentAdClip) {
                totalPositionForClips =
                        TimeSpan.add(totalPositionForClips,
                                TimeSpan.fromMilliseconds(currentAdClip.getPlayer().getCurrentPosition()));
                break;
            } else {
                totalPositionForClips =
                        TimeSpan.add(totalPositionForClips, clip.getDuration());
            }
        }

        // the amount of time left before the timeout is reached.
        TimeSpan timeout =
                TimeSpan.difference(totalAllowedRebufferTime,
                        TimeSpan.add(adBreakBufferContext.getBufferStopwatchTime(), totalPositionForClips));

        // ensure timeout does not exceed the general ad clip max buffering timeout
        return TimeSpan.min(timeout, mAdsConfig.getAdClipBufferingTimeout());
    }

    @Override
    public void onBufferProgress(float bufferingProgress) {
        // no-op
    }

    @Override
    public void onBufferStart(@Nonnull PlaybackBufferEventType bufferEventType,
            @Nonnull PlaybackEventContext eventContext, @Nullable BufferingAnalysis bufferingAnalysis) {
        if (!mIsActive) {
            return;
        }

        final AdBreakBufferContext adBreakBufferContext = mContext.getAdBreakBufferContext();

        // Initial loading does not add to the per-break count, but it still starts the stopwatch
        // and the timer below.
        if (bufferEventType != PlaybackBufferEventType.INITIAL_LOADING) {
            adBreakBufferContext.incrementCurrentBreakBuffersCount();
        }

        // The test is strictly greater: with a threshold of 3, the fourth counted buffer fails the
        // clip, and no timer is armed in that case.
        if (adBreakBufferContext.getCurrentBreakBuffersCount() > mAdsConfig.getAdBreakNumBuffersThreshold()) {
            final String message = String.format(Locale.US, "Ad buffer count of %d exceeds allowed %d",
                    adBreakBufferContext.getCurrentBreakBuffersCount(),
                    mAdsConfig.getAdBreakNumBuffersThreshold());
            mStateMachine.doTrigger(new ClipErrorTrigger(mContext.getCurrentAdClip(), AdError.EXCESSIVE_BUFFERING,
                    message));
            return;
        }

        synchronized (mMutex) {
            // start stopwatch for ad break rebuffering
            adBreakBufferContext.startBufferStopwatch();

            // stop previous timer
            if (mTimer != null) {
                // Without this, a start with no matching end would leave the old timer running and
                // able to fire.
                mTimer.stop();
            }

            // reset timer
            mTimer = new AdEnabledPlaybackTimer(calculateTimeout());

            final TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The state is rechecked under the mutex because onEndingClip may have
                    // deactivated the listener after this timer was armed.
                    synchronized (mMutex) {
                        if (!mIsActive) {
                            return;
                        }
                        final String message = String.format(Locale.US,
                                "Ad buffering exceeded allowed factor of %s", mAdsConfig.getAdBreakBufferMillisFactor());
                        mStateMachine.doTrigger(new ClipErrorTrigger(mContext.getCurrentAdClip(),
                                AdError.EXCESSIVE_BUFFERING, message));
                    }
                }
            };

            // start new timer
            mTimer.start(timerTask);
        }
    }

    @Override
    public void onBufferEnd(PlaybackBufferEventType bufferEventType, PlaybackEventContext eventContext) {
        if (!mIsActive) {
            return;
        }

        // Ends the spell by stopping the break stopwatch and cancelling the pending timer.
        stopTimers();
    }

    public void onStartingClip() {
        mIsActive = true;
    }

    public void onEndingClip() {
        // Deactivating and stopping under one lock keeps a timer task from raising an error for a
        // clip that has already ended.
        synchronized (mMutex) {
            mIsActive = false;
            stopTimers();
        }
    }

    /**
     * The stopwatch is stopped even when no timer is set. mTimer is nulled so that a later buffer
     * start does not stop it a second time.
     */
    private void stopTimers() {
        synchronized (mMutex) {
            // stop stopwatch for ad break rebuffering
            mContext.getAdBreakBufferContext().stopBufferStopwatch();

            // stop previous timer
            if (mTimer != null) {
                mTimer.stop();
                mTimer = null;
            }
        }
    }
}
