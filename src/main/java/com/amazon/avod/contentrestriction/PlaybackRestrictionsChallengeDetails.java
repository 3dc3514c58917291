/*
 * Copies a ChallengeDetails value, and recursively its alternative challenge, into an immutable
 * Serializable chain of objects. The two constructors share the work: both build each alternative
 * through the Optional constructor, and only when the alternative is present, so the chain ends at
 * a null alternative. The Optional constructor also handles an absent value by leaving every
 * reference field null and the pin length at -1.
 */
package com.amazon.avod.contentrestriction;

import com.amazon.atvplaybackresource.restrictionchallenges.ChallengeDetails;
import com.amazon.atvplaybackresource.restrictions.ChallengeType;
import com.google.common.base.Optional;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PlaybackRestrictionsChallengeDetails implements Serializable {
    private final String mLocalisedMessage;
    /**
     * Next challenge in the chain, or null when the source had none; each level holds its own
     * alternative, so a maintainer walks it with getAlternativeChallenge until null.
     */
    private final PlaybackRestrictionsChallengeDetails mAlternativeChallenge;
    private final ChallengeType mType;
    /**
     * Copied unchanged from the source; -1 appears only when the object was built from an absent
     * Optional.
     */
    private final int mPinLength;
    private final String mProfileAci;

    public PlaybackRestrictionsChallengeDetails(final @Nonnull Optional<ChallengeDetails> challengeDetails) {
        if (challengeDetails.isPresent()) {
            mLocalisedMessage = challengeDetails.get().localisedMessage;
            mAlternativeChallenge = challengeDetails.get().alternativeChallenge.isPresent() ?
                    new PlaybackRestrictionsChallengeDetails(challengeDetails.get().alternativeChallenge)
                    : null;
            mType = challengeDetails.get().type;
            mPinLength = challengeDetails.get().pinLength;
            mProfileAci = challengeDetails.get().profileAci;
        } else {
            mLocalisedMessage = null;
            mAlternativeChallenge = null;
            mType = null;
            // This branch is reached only when a caller passes an absent Optional directly,
            // because the nested constructions check isPresent first.
            mPinLength = -1;
            mProfileAci = null;
        }
    }

    /**
     * Like the Optional overload, this builds an alternative only when one is present, so the
     * getter returns null when the alternative is absent.
     */
    public PlaybackRestrictionsChallengeDetails(final @Nonnull ChallengeDetails challengeDetails) {
        mLocalisedMessage = challengeDetails.localisedMessage;
        mAlternativeChallenge = challengeDetails.alternativeChallenge.isPresent() ?
                new PlaybackRestrictionsChallengeDetails(challengeDetails.alternativeChallenge)
                : null;
        mType = challengeDetails.type;
        mPinLength = challengeDetails.pinLength;
        mProfileAci = challengeDetails.profileAci;
    }

    public @Nullable
    String getLocalisedMessage() {
        return mLocalisedMessage;
    }

    public @Nullable
    PlaybackRestrictionsChallengeDetails getAlternativeChallenge() {
        return mAlternativeChallenge;
    }

    public @Nullable ChallengeType getType() {
        return mType;
    }

    public int getPinLength() {
        return mPinLength;
    }

    public @Nullable String getProfileAci() {
        return mProfileAci;
    }
}
