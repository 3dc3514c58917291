package com.amazon.avod.fsm;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * An implementation of {@link Trigger} that is represents a trigger event described
 * by the {@code triggerType} parameter on the constructor.
 *
 * @param <T> Type of the trigger type for the trigger.
 */
public final class SimpleTrigger<T> implements Trigger<T> {
    /**
     * Transitions are looked up by getType() alone, so the source never changes which transition
     * fires.
     */
    private final T mType;
    private final TriggerSource mSource;

    /**
     * Instantiates a new trigger with a {@code UNKNOWN} {@link TriggerSource}
     * @param triggerType Unique identifier of the trigger type.
     * @see #SimpleTrigger(Object, TriggerSource)
     */
    public SimpleTrigger(final T triggerType) {
        this(triggerType, TriggerSource.UNKNOWN);
    }

    /**
     * Instantiates a new trigger with the trigger type given by the {@code triggerType} parameter.
     * @param triggerType Unique identifier of the trigger type.
     * @param source Source of trigger
     */
    public SimpleTrigger(final T triggerType, @Nonnull final TriggerSource source) {
        // Both values are checked here, so toString can call toString on them without a null
        // check.
        this.mType = Preconditions.checkNotNull(triggerType);
        this.mSource = Preconditions.checkNotNull(source);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T getType() {
        return this.mType;
    }

    /**
     * @return The source of this trigger.
     */
    @Nonnull
    public TriggerSource getSource() {
        return mSource;
    }

    /**
     * Returns a string in the format "Trigger:getType().toString(), Source: getSource().toString()".
     *
     * @return {@inheritDoc}
     */
    @Override
    public String toString() {
        // Locale.US keeps the text the same whatever the device locale is.
        return String.format(Locale.US, "Trigger:%s, Source: %s", this.mType.toString(), this.mSource.toString());
    }
}
