/*
 * Turns SYE retry requests into delayed playResume calls and, when recovery fails, into a CDN
 * failover or a terminal error. onErrorRetry usually schedules playResume after the requested
 * delay and arms one watchdog that fires after the configured max retry timeout. When the
 * requested delay is longer than that timeout, it goes straight to playNextDomainOrFallback
 * instead. The watchdog checks the player state and fails over if the player is not playing;
 * onStateChange records whether playback ever reached kPlaying, which later picks startup versus
 * midstream termination. setSyePlayer must be called before the first onErrorRetry, and all
 * delayed work runs on the shared scheduled executor.
 */
package com.amazon.avod.playback.sye.listeners;

import com.amazon.avod.content.event.LiveStreamingRestartEvent;
import com.amazon.avod.media.playback.reporting.aloysius.PlaybackMediaEventReporters;
import com.amazon.avod.playback.sye.domain.SyeDomainSelector;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.SyeConfig;
import com.amazon.sye.PlaybackType;
import com.amazon.sye.PlayerError;
import com.amazon.sye.PlayerState;
import com.amazon.sye.player.ISyePlayer;
import com.amazon.sye.player.playerListeners.OnErrorRetry;
import com.amazon.sye.player.playerListeners.OnStateChange;
import com.google.common.base.Preconditions;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Reacts to errors reported by SYE by scheduling a retry and reacting to timeout.
 * <p>
 * The error handling logic is the following: <pre>
 * onErrorRetry schedules a playResume after the delay SYE asks for.
 *
 * If SYE asks for a longer delay than the max retry timeout, or the player is not playing
 * once the max retry timeout has passed, errors are handled by switching to another CDN
 * if possible and failing otherwise.
 * </pre>
 */
public class SyeErrorRetryHandler implements OnStateChange, OnErrorRetry {
    /**
     * Picks the next CDN domain and returns a result saying whether it switched, which domains
     * were involved and how long to wait before restarting.
     */
    private final SyeDomainSelector mSyeDomainSelector;
    private final ScheduledExecutorService mExecutor;
    private final PlaybackMediaEventReporters mReporters;
    private final SyeConfig mConfig;
    /**
     * Read once at construction; it is both the largest retry delay honoured and the watchdog
     * delay.
     */
    private final int mMaxRetryTimeoutMillis;
    private final SyeErrorTerminationHandler mErrorTerminationHandler;
    private final SyeTimelineHolder mSyeTimelineHolder;
    /**
     * Set after construction by setSyePlayer and used by every scheduled task, so it must be set
     * before any error arrives.
     */
    private ISyePlayer mSyePlayer;
    /**
     * Becomes true on the first kPlaying state and is never reset here, so once playback has
     * started, any later unrecoverable error counts as midstream.
     */
    private boolean mHasPlayed = false;
    /**
     * Pending watchdog; non-null means one is armed, so repeated retries inside the window do not
     * stack extra watchdogs.
     */
    private ScheduledFuture<?> mRetryTimeoutFuture;

    public SyeErrorRetryHandler(@Nonnull final ScheduledExecutorService executor,
                                @Nonnull final PlaybackMediaEventReporters reporters,
                                @Nonnull final SyeConfig config,
                                @Nonnull final SyeErrorTerminationHandler errorTerminationHandler,
                                @Nonnull final SyeTimelineHolder timelineHolder,
                                @Nonnull final SyeDomainSelector syeDomainSelector) {
        mExecutor = Preconditions.checkNotNull(executor, "executor");
        mSyeDomainSelector = Preconditions.checkNotNull(syeDomainSelector, "syeDomainSelector");
        mReporters = Preconditions.checkNotNull(reporters, "reporters");
        mConfig = Preconditions.checkNotNull(config, "config");
        mMaxRetryTimeoutMillis = mConfig.getMaxRetryTimeoutMillis();
        mErrorTerminationHandler = Preconditions.checkNotNull(errorTerminationHandler, "errorTerminationHandler");
        mSyeTimelineHolder = Preconditions.checkNotNull(timelineHolder, "timelineHolder");
    }

    public void setSyePlayer(ISyePlayer syePlayer) {
        mSyePlayer = syePlayer;
    }

    @Override
    public void onStateChange(@Nonnull final PlayerState oldState, @Nonnull final PlayerState newState) {
        PlayerDLog.logf("SyeErrorRetryHandler#onStateChange from %s -> %s", oldState, newState);
        if (newState == PlayerState.kPlaying) {
            /*
             * Set playback as having successfully started
             */
            mHasPlayed = true;
        }
    }

    @Override
    public void onErrorRetry(@Nonnull final PlayerError playerError, @Nonnull final String message, final int retryAfterMillis) {
        // Fails fast with IllegalArgumentException when no player has been set, since every path
        // below dereferences it.
        Preconditions.checkArgument(mSyePlayer != null, "setSyePlayer must be called before start");
        PlayerDLog.warnf("SyeErrorRetryHandler#onErrorRetry %s : %s : retryMs %s", playerError, message, retryAfterMillis);

        // Skip the playResume and immediately try the next domain if it's exceeded the max timeout
        if (retryAfterMillis > mMaxRetryTimeoutMillis) {
            PlayerDLog.warnf("SyeErrorRetryHandler#onErrorRetry, retryAfterMillis exceeds %s", mMaxRetryTimeoutMillis);
            // For example, with a max of 10000 ms, a requested delay of 15000 ms skips playResume
            // entirely and fails over at once.
            playNextDomainOrFallback(playerError);
            // The armed watchdog is cancelled because this error has already been acted on;
            // otherwise it would fire later and, if still not playing, fail over a second time.
            clearErrorHandleTimeout();
            return;
        }

        // Scheduling is skipped on a shut-down executor, and a rejection that races with shutdown
        // is caught, so teardown does not throw out of this callback.
        if (!mExecutor.isTerminated() && !mExecutor.isShutdown()) {
            try {
                mExecutor.schedule(() -> {
                    try {
                        mSyePlayer.playResume();
                    } catch (final Exception e) {
                        PlayerDLog.logf("failed to playResume() : %s", e.getMessage());
                    }
                }, retryAfterMillis, TimeUnit.MILLISECONDS);
            } catch (final RejectedExecutionException e) {
                PlayerDLog.warnf("onErrorRetry executor rejected task, executor was shutdown: %s", e.getMessage());
            }
        } else {
            PlayerDLog.warnf("onErrorRetry executor is shutdown, player was exiting...");
        }
        // When the player retries with playResume, it may fail to recover the stream.
        // For that case, we set the timeout to check player state after the max retry timeout.
        setErrorHandleTimeout(playerError);
    }

    /**
     * Arms at most one watchdog at a time: if one is pending, the call returns, so the PlayerError
     * from the first error of the episode is the one later passed to failover.
     */
    private void setErrorHandleTimeout(@Nonnull final PlayerError playerError) {
        if (mRetryTimeoutFuture != null) {
            return;
        }
        if (!mExecutor.isTerminated() && !mExecutor.isShutdown()) {
            try {
                mRetryTimeoutFuture = mExecutor.schedule(() -> {
                    // Reads the player's state at fire time from its state-change delegate, rather
                    // than relying on the mHasPlayed history.
                    final PlayerState currentState = mSyePlayer.getOnStateChangeDelegate().getValue();
                    if (currentState != PlayerState.kPlaying) {
                        PlayerDLog.warnf("SyeErrorRetryHandler#setErrorHandleTimeout playerState is not Playing %s",
                                mSyePlayer.getOnStateChangeDelegate().getValue());
                        playNextDomainOrFallback(playerError);
                    }
                    // Clearing runs whether or not a failover happened, and it lets the next
                    // onErrorRetry arm a fresh watchdog.
                    clearErrorHandleTimeout();
                }, mMaxRetryTimeoutMillis, TimeUnit.MILLISECONDS);
            } catch (final RejectedExecutionException e) {
                PlayerDLog.warnf("SyeErrorRetryHandler#setErrorHandleTimeout executor rejected task, executor was shutdown: %s", e.getMessage());
            }
        } else {
            PlayerDLog.warnf("SyeErrorRetryHandler#setErrorHandleTimeout executor is shutdown...");
        }
    }

    /**
     * Cancels the pending watchdog with interruption and forgets it; this does nothing when none
     * is armed.
     */
    private void clearErrorHandleTimeout() {
        if (mRetryTimeoutFuture != null) {
            mRetryTimeoutFuture.cancel(true);
            mRetryTimeoutFuture = null;
        }
    }

    /**
     * Asks the domain selector to fail over. On a switch, it restarts playback on the new domain
     * after the selector's delay; otherwise it hands off to the termination handler. This is
     * reached from onErrorRetry and from the watchdog task.
     */
    void playNextDomainOrFallback(@Nonnull final PlayerError playerError) {
        final SyeDomainSelector.FailoverResult result = mSyeDomainSelector.failoverToNextCdn(mSyePlayer, playerError);

        if (result.didSwitchDomain()) {
            // With the executor shut down, a successful switch is not followed by any restart.
            if (!mExecutor.isTerminated() && !mExecutor.isShutdown()) {
                try {
                    mExecutor.schedule(() -> {
                        // With stop-before-failover enabled, live playback is stopped and
                        // restarted from live on the new domain's channel, while other playback
                        // types pause and then resume; with it disabled, only playResume is
                        // called.
                        if (mConfig.getStopPlaybackBeforeCDNFailover()) {
                            // The timeline holder reports kLive until a timeline arrives, so an
                            // error before the first update takes the live branch.
                            if (mSyeTimelineHolder.getPlaybackType() == PlaybackType.kLive) {
                                mSyePlayer.stop();
                                mSyePlayer.playFromLive(result.getNewDomain().getChannelId());
                            } else {
                                mSyePlayer.pause();
                                mSyePlayer.playResume();
                            }
                        } else {
                            mSyePlayer.playResume();
                        }

                        // An origin switch event is reported only when the selector marks the
                        // domain as new; it carries the new and previous consumption ids and the
                        // current wall-clock time.
                        if (result.isNewDomain()) {
                            mReporters.getAloysiusFailoverReporter().handleLiveStreamingRestartEvent(
                                    LiveStreamingRestartEvent.newOriginSwitchEvent(
                                    // The current consumption ID
                                    result.getNewDomain().getConsumptionId(),
                                    null,
                                    System.currentTimeMillis(),
                                    false,
                                    null,
                                    null,
                                    // The previous domain before the switch
                                    result.getPreviousDomain().getConsumptionId(),
                                    null
                            ));
                        }
                    }, result.delayMs(), TimeUnit.MILLISECONDS);
                } catch (final RejectedExecutionException e) {
                    PlayerDLog.warnf(
                            "SyeErrorRetryHandler#playNextDomainOrFailover executor rejected task, executor was shutdown: %s", e.getMessage());
                }
            }
        } else { // If we are unable to switch domains, we fail.
            // If kPlaying has never been seen, this is a startup failure; otherwise it is a
            // midstream failure, which also passes on the PlayerError.
            if (!mHasPlayed) {
                PlayerDLog.warnf("SyeErrorRetryHandler#playNextDomainOrFailover, mHasPlayed is false");
                mErrorTerminationHandler.handleStartupError(result.getPreviousDomain().getConsumptionId());
            } else {
                mErrorTerminationHandler.handleMidstreamError(result.getPreviousDomain().getConsumptionId(), playerError);
            }
        }
    }

}
