package com.amazon.avod.playback.smoothstream;

import javax.annotation.Nonnull;

/**
 * This Enum used during navigation between the different operating time frames used between Player, UX & the Backend
 */
public enum ServerInsertedTimelineVectorType {
    AD,   // VECTOR includes time belonging to ADs,
    AUX,  // VECTOR includes time belonging to AUX,
    MAIN, // VECTOR includes time belonging to main content

    ;

    @Nonnull
    public static ServerInsertedTimelineVectorType fromString(@Nonnull final String typeStr) {
        for (ServerInsertedTimelineVectorType type : ServerInsertedTimelineVectorType.values()) {
            if (type.toString().equalsIgnoreCase(typeStr)) {
                return type;
            }
        }
        return AD;
    }
}
