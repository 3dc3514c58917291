package com.amazon.avod.media.playback.support;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class that packages a DRM license challenge, represented as a byte array, with other relevant
 * data, like session ID if an assigned session.
 */
public class LicenseChallenge {
    @Nullable
    private final byte[] mSessionId;

    @Nonnull
    private final byte[] mChallengeBytes;

    /**
     * This is a challenge with no assigned session, so getSessionId returns null.
     */
    public LicenseChallenge(@Nonnull final byte[] challengeBytes) {
        this(null, challengeBytes);
    }

    /**
     * Constructs a new {@link LicenseChallenge} with the provided license challenge and optional,
     * assigned session ID.
     *
     * @param sessionId
     *            The assigned DRM session Id.
     * @param challengeBytes
     *            The raw license challenge byte array.
     */
    public LicenseChallenge(@Nullable final byte[] sessionId, @Nonnull final byte[] challengeBytes){
        // Both arrays are kept by reference and returned as they are, so any later change to them
        // by the caller or a receiver shows through.
        mSessionId = sessionId;
        mChallengeBytes = Preconditions.checkNotNull(challengeBytes, "challengeBytes");
    }

    /**
     * @return The assigned DRM session ID or null if unassigned.
     */
    @Nullable
    public byte[] getSessionId() {
        return mSessionId;
    }

    /**
     * @return The raw license challenge byte array.
     */
    @Nonnull
    public byte[] getChallengeBytes() {
        return mChallengeBytes;
    }
}
