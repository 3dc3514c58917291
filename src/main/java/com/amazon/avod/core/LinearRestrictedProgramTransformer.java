/*
 * Converts the playback-resource wire list of linear restricted programs into the
 * content-restriction model type, keeping input order. An absent list gives an empty list. Each
 * element goes through WireTypeToLinearRestrictedProgram, which returns null for unusable entries,
 * and the notNull filter drops those.
 */
package com.amazon.avod.core;

import com.amazon.avod.contentrestriction.LinearRestrictedProgram;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LinearRestrictedProgramTransformer {
    @Nonnull
    public ImmutableList<LinearRestrictedProgram> transform(
            @Nonnull final Optional<ImmutableList<com.amazon.atvplaybackresource.restrictionchallenges.LinearRestrictedProgram>> linearPrograms) {
        if (!linearPrograms.isPresent()) {
            return ImmutableList.of();
        }

        return FluentIterable.from(linearPrograms.get())
                .transform(new WireTypeToLinearRestrictedProgram())
                .filter(Predicates.notNull())
                .toList();
    }

    private static class WireTypeToLinearRestrictedProgram implements
            Function<com.amazon.atvplaybackresource.restrictionchallenges.LinearRestrictedProgram, LinearRestrictedProgram> {
        @Nullable
        @Override
        public LinearRestrictedProgram apply(
                @Nonnull final com.amazon.atvplaybackresource.restrictionchallenges.LinearRestrictedProgram linearRestrictedProgram) {
            // A null element throws NullPointerException and fails the whole transform, not just
            // that entry.
            Preconditions.checkNotNull(linearRestrictedProgram, "item from ImmutableList should not be null");

            // An entry missing identifiers or a start time is logged and mapped to null. For
            // example, three items where the second has no startTime yield a two-item result.
            if (!linearRestrictedProgram.identifiers.isPresent() || !linearRestrictedProgram.startTime.isPresent()) {
                PlayerDLog.warnf("Unusable LinearRestrictedProgram: %s/%s", linearRestrictedProgram.identifiers,
                        linearRestrictedProgram.startTime);
                return null;
            }

            // Challenge details are optional and are passed on as null when absent.
            return new LinearRestrictedProgram(
                    linearRestrictedProgram.identifiers.get(),
                    linearRestrictedProgram.startTime.get(),
                    linearRestrictedProgram.challengeDetails.isPresent() ?
                            linearRestrictedProgram.challengeDetails.get() :
                            null);
        }
    }
}
