/*
 * Holds one linear program's identifier list, start time and optional challenge details, and turns
 * any incoming ChallengeDetails into the Serializable PlaybackRestrictionsChallengeDetails form at
 * construction, so the getters only ever hand out that form.
 */
package com.amazon.avod.contentrestriction;

import com.amazon.atvplaybackresource.restrictionchallenges.ChallengeDetails;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Restriction information for a single linear program.
 */
public class LinearRestrictedProgram implements Serializable {
    private final List<String> mIdentifier;
    private final String mStartTime;
    private final PlaybackRestrictionsChallengeDetails mChallengeDetails;

    public LinearRestrictedProgram(final @Nonnull List<String> identifier, final @Nonnull String startTime, final @Nullable
                                   ChallengeDetails challengeDetails) {
        // The list is stored as passed, not copied, so later changes the caller makes to it show
        // through getIdentifier.
        mIdentifier = identifier;
        mStartTime = startTime;
        // A null ChallengeDetails leaves the field null rather than creating an empty wrapper,
        // which is why getChallengeDetails is @Nullable.
        mChallengeDetails = challengeDetails != null ? new PlaybackRestrictionsChallengeDetails(challengeDetails) : null;
    }

    public @Nonnull
    List<String> getIdentifier() {
        return mIdentifier;
    }

    public @Nonnull
    String getStartTime() {
        return mStartTime;
    }

    public @Nullable
    PlaybackRestrictionsChallengeDetails getChallengeDetails() {
        return mChallengeDetails;
    }
}
