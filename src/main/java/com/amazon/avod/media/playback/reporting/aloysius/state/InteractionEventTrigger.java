package com.amazon.avod.media.playback.reporting.aloysius.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * {@link Trigger} for moving to the {@link InteractionEventState} of a {@link AloysiusInteractionReporter.Type}.
 */
public class InteractionEventTrigger implements Trigger<AloysiusInteractionReporter.Type> {

    /**
     * The Type is what getType returns, and the machine's transitions are keyed on it. The Source
     * is extra data carried by the trigger.
     */
    private final AloysiusInteractionReporter.Type mType;
    private final AloysiusInteractionReporter.Source mSource;

    /**
     * Construct an {@code InteractionEventTrigger} for an interaction.
     *
     * @param type
     *            determines which {@link InteractionEventState} should be converted to from its current
     *            {@code InteractionEventState}.
     * @param interactionSource
     *            the origin of the interaction.
     */
    public InteractionEventTrigger(@Nonnull final AloysiusInteractionReporter.Type type,
            @Nonnull final AloysiusInteractionReporter.Source interactionSource) {
        // Both values must be non-null. A missing value fails when the trigger is constructed, not
        // later when the state machine handles it.
        mType = Preconditions.checkNotNull(type, "type");
        mSource = Preconditions.checkNotNull(interactionSource, "source");
    }

    @Override
    @Nonnull
    public AloysiusInteractionReporter.Type getType() {
        return mType;
    }

    /**
     * @return {@link AloysiusInteractionReporter.Source}, the origin of the interaction
     */
    @Nonnull
    public AloysiusInteractionReporter.Source getSource() {
        return mSource;
    }
}
