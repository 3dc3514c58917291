/*
 * Builds a TimeShiftPolicy from the PRS time-shift block layered over device configuration. Each
 * transform call, under a mutex, first reloads all four flags from TimeShiftPolicyConfig. If the
 * wire block is present, it then overwrites the pause, forward and backward flags. The getters
 * gate those three flags by the player-control master flag. Because the flags live in fields, the
 * package-private getters report the outcome of the most recent transform.
 */
package com.amazon.avod.playbackresource;

import com.amazon.atvplaybackresource.TimeShift;
import com.amazon.atvplaybackresource.TimeShiftChild;
import com.amazon.avod.content.urlvending.TimeShiftPolicy;
import com.amazon.avod.media.framework.config.TimeShiftPolicyConfig;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class TimeShiftPolicyTransformer {

    private boolean mIsPlayPauseControlEnabled;
    private boolean mIsSeekForwardEnabled;
    private boolean mIsSeekBackwardEnabled;
    private boolean mIsPlayerControlEnabled;
    /**
     * Keeps one call's config reload and wire overrides from interleaving with another call's.
     */
    private final Object mMutex = new Object();

    @Nonnull
    public TimeShiftPolicy transform(final @Nonnull Optional<TimeShift> timeShiftPolicy) {
        synchronized (mMutex) {
            // PlayPause, Fwd and Bwd should be enabled ONLY if the player control master switch is enabled.
            queryTimeShiftPolicyConfig(TimeShiftPolicyConfig.getInstance());

            // With the block present, a missing child or a child without an enabled value counts
            // as enabled, so the config values for these three controls are replaced, not
            // combined.
            if (timeShiftPolicy.isPresent()) {
                mIsPlayPauseControlEnabled = transformPolicy(timeShiftPolicy.get().pause.orNull()).isEnabled();

                mIsSeekForwardEnabled = transformPolicy(timeShiftPolicy.get().forward.orNull()).isEnabled();

                mIsSeekBackwardEnabled = transformPolicy(timeShiftPolicy.get().backward.orNull()).isEnabled();
            }

            // Backward precedes forward in this constructor's argument order. Example: with the
            // master switch off in config, all four come out false even if the wire enables pause.
            return new TimeShiftPolicy(isPlayerControlEnabled(), isPlayPauseControlEnabled(),
                    isSeekBackwardEnabled(), isSeekForwardEnabled());
        }
    }

    private void queryTimeShiftPolicyConfig(final @Nonnull TimeShiftPolicyConfig timeShiftPolicyConfig) {
        mIsPlayerControlEnabled = timeShiftPolicyConfig.isPlayerControlEnabled();
        mIsPlayPauseControlEnabled = timeShiftPolicyConfig.isPlayPauseEnabled();
        mIsSeekBackwardEnabled = timeShiftPolicyConfig.isSeekBackwardEnabled();
        mIsSeekForwardEnabled = timeShiftPolicyConfig.isSeekForwardEnabled();
    }

    @Nonnull
    private ControlPolicy transformPolicy(final @Nullable TimeShiftChild timeShiftChild) {
        if (timeShiftChild != null) {
            // An absent enabled value defaults to true, the same as an absent child.
            return new ControlPolicy(timeShiftChild.enabled.or(true));
        } else {
            return new ControlPolicy();
        }
    }

    private boolean isPlayerControlEnabled() {
        return mIsPlayerControlEnabled;
    }

    /*package*/ boolean isPlayPauseControlEnabled() {
        // Each control flag is ANDed with the master switch, here and in the two getters below.
        return isPlayerControlEnabled() && mIsPlayPauseControlEnabled;
    }

    /*package*/ boolean isSeekBackwardEnabled() {
        return isPlayerControlEnabled() && mIsSeekBackwardEnabled;
    }

    /*package*/ boolean isSeekForwardEnabled() {
        return isPlayerControlEnabled() && mIsSeekForwardEnabled;
    }

    private static class ControlPolicy {
        private final boolean mEnabled;

        ControlPolicy() {
            mEnabled = true;
        }

        ControlPolicy(final boolean enabled) {
            mEnabled = enabled;
        }

        public boolean isEnabled() {
            return mEnabled;
        }
    }
}
