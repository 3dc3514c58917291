package com.amazon.avod.playback.event.playback;

import javax.annotation.Nonnull;

/**
 * This class is used for events to notify the player of the current
 * presentation type.
 */
public class PresentationEvent {
    private final PresentationType mPresentationType;

    /**
     * Constructor of the class {@link PresentationEvent}.
     *
     * @param presentationType
     *        {@link PresentationType} of the event
     */
    public PresentationEvent(@Nonnull final PresentationType presentationType) {
        mPresentationType = presentationType;
    }

    /**
     * Returns the {@link PresentationType} of the current session.
     *
     * @return the {@link PresentationType}
     */
    public PresentationType getPresentationType() {
        return mPresentationType;
    }

    /**
     * This enum represents the types of the presentations:
     * {@link PresentationType#DAG}
     * {@link PresentationType#PLSM}
     */
    public enum PresentationType {
        /**
         * Dag Type.
         */
        DAG("DAG"),
        /**
         * Plsm Type.
         */
        PLSM("PLSM");

        /**
         * Text returned by toString(); it equals the constant's name, so toString() and name()
         * agree for both values.
         */
        final String presentationType;

        PresentationType(final String presentationType) {
            this.presentationType = presentationType;
        }

        /**
         * Overridden to return the stored string; if a new constant's string differs from its
         * name, toString() and valueOf() no longer round-trip.
         */
        @Override
        public String toString() {
            return presentationType;
        }
    }
}
