package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.SimpleTrigger;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;

/**
 * Pre-built instances of {@link SimpleTrigger} that can be re-used.
 */
public class AdEnabledPlayerTriggers {
    /**
     * Pre-built {@link SimpleTrigger} for triggering transitions requiring
     * {@link AdEnabledPlayerTriggerType#AD_PLAN_READY}
     */
    public static final SimpleTrigger<PlayerTriggerType> AD_PLAN_READY =
            new SimpleTrigger<>(AdEnabledPlayerTriggerType.AD_PLAN_READY);

    /**
     * Pre-built {@link SimpleTrigger} for triggering transitions requiring
     * {@link AdEnabledPlayerTriggerType#AD_PLAN_ERROR}
     */
    public static final SimpleTrigger<PlayerTriggerType> AD_PLAN_ERROR =
            new SimpleTrigger<>(AdEnabledPlayerTriggerType.AD_PLAN_ERROR);

    /**
     * Pre-built {@link SimpleTrigger} for triggering transitions requiring
     * {@link AdEnabledPlayerTriggerType#NO_MORE_ADS}
     */
    public static final SimpleTrigger<PlayerTriggerType> NO_MORE_ADS =
            new SimpleTrigger<>(AdEnabledPlayerTriggerType.NO_MORE_ADS);

    /**
     * Pre-built {@link SimpleTrigger} for triggering transitions requiring
     * {@link AdEnabledPlayerTriggerType#PLAY_AD}
     */
    public static final SimpleTrigger<PlayerTriggerType> PLAY_AD =
            new SimpleTrigger<>(AdEnabledPlayerTriggerType.PLAY_AD);

    /**
     * Pre-built {@link SimpleTrigger} for triggering transitions requiring
     * {@link AdEnabledPlayerTriggerType#NO_MORE_ADS_SKIP_TRANSITION}
     */
    public static final SimpleTrigger<PlayerTriggerType> NO_MORE_ADS_SKIP_BLACK_FRAME =
            new SimpleTrigger<PlayerTriggerType>(
                AdEnabledPlayerTriggerType.NO_MORE_ADS_SKIP_TRANSITION);
}
