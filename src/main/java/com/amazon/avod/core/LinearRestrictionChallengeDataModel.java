/*
 * Wraps the optional linear restriction challenges from a playback resource into a serializable
 * model of a default challenge and a program list. With absent input the default challenge is null
 * and the list is empty, so callers must null-check getDefaultChallenge but can iterate
 * getPrograms directly.
 */
package com.amazon.avod.core;

import com.amazon.atvplaybackresource.restrictionchallenges.LinearRestrictionChallenges;
import com.amazon.avod.contentrestriction.LinearRestrictedProgram;
import com.amazon.avod.contentrestriction.PlaybackRestrictionsChallengeDetails;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LinearRestrictionChallengeDataModel implements Serializable {
    private final PlaybackRestrictionsChallengeDetails mDefaultChallenge;
    private final List<LinearRestrictedProgram> mPrograms;

    public LinearRestrictionChallengeDataModel(@Nonnull final Optional<LinearRestrictionChallenges> linearRestrictionChallenges) {
        if (linearRestrictionChallenges.isPresent()) {
            mDefaultChallenge = new PlaybackRestrictionsChallengeDetails(linearRestrictionChallenges.get().defaultChallengeDetails);
            // Programs lacking identifiers or a start time are already dropped by the transformer.
            mPrograms = new LinearRestrictedProgramTransformer().transform(linearRestrictionChallenges.get().programs);
        } else {
            mDefaultChallenge = null;
            mPrograms = ImmutableList.of();
        }
    }

    @Nullable
    public PlaybackRestrictionsChallengeDetails getDefaultChallenge() {
        return mDefaultChallenge;
    }

    @Nonnull
    public List<LinearRestrictedProgram> getPrograms() {
        return mPrograms;
    }
}
