package com.amazon.avod.qahooks;

import android.content.Intent;

import com.amazon.avod.content.urlvending.FailoverMode;
import com.amazon.avod.content.urlvending.FailoverType;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Enums;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.lang.ref.WeakReference;

import javax.annotation.Nonnull;

/**
 * Forces failover while in an active playback session.
 */
public class QAFailoverFeature implements QATestFeature {
    private static final String EXTRA_FAILOVER_MODE_KEY = "mode";
    private static final String EXTRA_ACTION_KEY = "action";
    /**
     * A weak reference, so this long-lived singleton does not keep a finished playback controller
     * alive. Once it is collected, intents are ignored.
     */
    private WeakReference<PlaybackExperienceController> mPlaybackExperienceController;

    private QAFailoverFeature() {
        // Starts empty so that an intent arriving before prepare is dropped rather than throwing.
        mPlaybackExperienceController = new WeakReference<PlaybackExperienceController>(null);
    }

    public static QAFailoverFeature getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Prepares the feature for use. This must be called on instances of this feature to provide
     * a valid PlaybackExperienceController on which to trigger failover.
     *
     * @param playbackExperienceController the PlaybackExperienceController on which to trigger failover. Cannot be null
     */
    public void prepare(@Nonnull final PlaybackExperienceController playbackExperienceController) {
        // Each call replaces the previous controller; only the latest one receives failover.
        mPlaybackExperienceController = new WeakReference<PlaybackExperienceController>(
                Preconditions.checkNotNull(playbackExperienceController, "playbackExperienceController"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleIntent(@Nonnull final Intent intent) {
        Preconditions.checkNotNull(intent, "intent");

        final FailoverType failoverType = FailoverType.forValue(intent.getStringExtra(EXTRA_ACTION_KEY));
        // nullToEmpty is needed because Enums.getIfPresent rejects null. A missing mode, or one
        // that is not an exact constant name, becomes a null mode.
        final FailoverMode failoverMode = Enums.getIfPresent(FailoverMode.class,
                Strings.nullToEmpty(intent.getStringExtra(EXTRA_FAILOVER_MODE_KEY))).orNull();

        PlayerDLog.logf("Received intent with action %s. failover type %s, failover mode %s", intent.getAction(), failoverType, failoverMode);

        // Read once into a local so the controller cannot be collected between the null check and
        // the call.
        final PlaybackExperienceController pec = mPlaybackExperienceController.get();
        if (pec != null) {
            pec.manuallyTriggerFailover(failoverType, failoverMode);
        }
    }

    /**
     * Singleton idiom holder instance.
     */
    private static class SingletonHolder {
        private static final QAFailoverFeature INSTANCE = new QAFailoverFeature();
    }
}
