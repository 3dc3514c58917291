/*
 * Maps each SIMID end reason to its numeric code and the description sent with it. Parsing an
 * incoming code goes through get, which never returns null.
 */
package com.amazon.avod.playback.session.iva.simid.message;

import javax.annotation.Nonnull;

/**
 * Why a SIMID creative ended, as the code and description sent to the creative. The codes follow the SIMID stop
 * codes; AUTO_CLOSE is the creative's duration running out.
 */
public enum EndCreativeCode {
    UNSPECIFIED(0, "Unspecified"),
    USER_INITIATED(1, "User initiated"),
    MEDIA_PLAYBACK_COMPLETE(2, "Media playback complete"),
    PLAYER_INITIATED(3, "Player initiated"),
    CREATIVE_INITIATED(4, "Creative initiated"),
    AUTO_CLOSE(5, "Creative duration complete");

    private final int mCode;
    private final String mDescription;

    EndCreativeCode(final int code, @Nonnull final String description) {
        mCode = code;
        mDescription = description;
    }

    public int getCode() {
        return mCode;
    }

    @Nonnull
    public String getDescription() {
        return mDescription;
    }

    /**
     * @return The code with the given value, or {@link #UNSPECIFIED} for an unknown value.
     */
    @Nonnull
    public static EndCreativeCode get(final int code) {
        // This is a linear scan over all constants. For example, get(5) returns AUTO_CLOSE, while
        // get(7) or get(-1) finds no match and falls through to UNSPECIFIED.
        for (final EndCreativeCode endCreativeCode : values()) {
            if (endCreativeCode.mCode == code) {
                return endCreativeCode;
            }
        }
        return UNSPECIFIED;
    }
}
