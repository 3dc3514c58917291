/*
 * Wraps optional playback restriction challenges into a serializable model of an identifier and
 * challenge details; an absent input leaves both null.
 */
package com.amazon.avod.core;

import com.amazon.atvplaybackresource.restrictionchallenges.PlaybackRestrictionChallenges;
import com.amazon.avod.contentrestriction.PlaybackRestrictionsChallengeDetails;
import com.google.common.base.Optional;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PlaybackRestrictionChallengeDataModel implements Serializable {
    private final String mIdentifier;
    private final PlaybackRestrictionsChallengeDetails mChallengeData;

    public PlaybackRestrictionChallengeDataModel(@Nonnull final Optional<PlaybackRestrictionChallenges> playbackRestrictionChallenges) {
        if (playbackRestrictionChallenges.isPresent()) {
            // Even when challenges are present the identifier can be null, because an absent
            // identifier is turned into null here while the details are still wrapped.
            mIdentifier = playbackRestrictionChallenges.get().identifier.orNull();
            mChallengeData = new PlaybackRestrictionsChallengeDetails(playbackRestrictionChallenges.get().challengeDetails);
        } else {
            mIdentifier = null;
            mChallengeData = null;
        }
    }

    @Nullable
    public String getIdentifier() {
        return mIdentifier;
    }

    @Nullable
    public PlaybackRestrictionsChallengeDetails getChallengeData() {
        return mChallengeData;
    }
}
