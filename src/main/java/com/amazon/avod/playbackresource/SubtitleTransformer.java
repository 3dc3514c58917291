/*
 * Turns PRS subtitle URL options into Subtitle objects, keeping only options that carry all six
 * required fields. transform returns an empty list when no options are supplied. Otherwise each
 * option passes through WireTypeToSubtitle, which puts the same forced flag on every subtitle and
 * returns null for incomplete options. Those nulls are filtered out before the list is built.
 */
package com.amazon.avod.playbackresource;

import com.amazon.atvplaybackresource.SubtitleUrlLanguageOption;
import com.amazon.avod.core.Subtitle;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Class that transforms wire types from PRS into internal app memory objects. */
public class SubtitleTransformer
{
    /** Converts external subtitle url options into subtitles, dropping unusable ones. */
    @Nonnull
    public ImmutableList<Subtitle> transform(
            @Nonnull final Optional<ImmutableList<SubtitleUrlLanguageOption>> options,
            final boolean isForced)
    {
        if (!options.isPresent()) {
            return ImmutableList.of();
        }

        // toList evaluates the lazy chain immediately, so an exception from a null element
        // surfaces here; kept subtitles follow the input order.
        return FluentIterable
                    .from(options.get())
                    .transform(new WireTypeToSubtitle(isForced))
                    .filter(Predicates.notNull())
                .toList();
    }

    /** Converts wire subtitle options into internal memory objects. */
    private static class WireTypeToSubtitle implements Function<SubtitleUrlLanguageOption, Subtitle>
    {
        /**
         * Copied into every Subtitle this function instance builds.
         */
        private final boolean mIsForced;

        public WireTypeToSubtitle(final boolean isForcedSelection) {
            // Remember which preselection state is used with all subtitle urls.
            mIsForced = isForcedSelection;
        }

        /** Converts one option, guarding against PRS sending a null item contained within collection. */
        @Nullable
        @Override
        public Subtitle apply(@Nonnull final SubtitleUrlLanguageOption option) {
            // A null element throws NullPointerException instead of being filtered out like an
            // incomplete option.
            Preconditions.checkNotNull(option, "item from ImmutableList should not be null");

            //noinspection ConstantConditions
            if (   option.displayName.isPresent()
                && option.languageCode.isPresent()
                && option.url.isPresent()
                && option.type.isPresent()
                && option.subtype.isPresent()
                && option.format.isPresent()) {
                // trackGroupId is the only optional field and is passed as null when absent.
                return new Subtitle(
                        option.displayName.get(),
                        option.languageCode.get(),
                        option.url.get(),
                        option.type.get(),
                        option.subtype.get(),
                        option.format.get(),
                        option.trackGroupId.orNull(), mIsForced);
            } else {
                // Logs the Optional wrappers themselves, so the message shows which fields were
                // absent.
                PlayerDLog.warnf("Unusable SubtitleUrlLanguageOption: %s/%s/%s/%s/%s/%s/%s",
                        option.displayName,
                        option.languageCode,
                        option.url,
                        option.type,
                        option.subtype,
                        option.format,
                        option.trackGroupId);
                // The notNull filter in transform removes this null; for example, three options
                // where the middle one lacks format give a two-element list.
                return null;
            }
        }
    }
}
