package com.amazon.avod.playbackresourcev2.vod;

import com.amazon.avod.core.Subtitle;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Transforms the wire layer object of {@link com.amazon.avod.playbackresourcev2.vod.SubtitleUrlLanguageOptionV2}
 * to object {@link com.amazon.avod.core.Subtitle}.
 */
public class SubtitleTransformerV2 {
    /**
     * For a given {@link com.amazon.avod.playbackresourcev2.vod.SubtitleUrlLanguageOptionV2}, transforms it to the
     * {@link com.amazon.avod.core.Subtitle} object, else returns an empty list.
     * @param subtitles - {@link ImmutableList} of {@link com.amazon.avod.playbackresourcev2.vod.SubtitleUrlLanguageOptionV2}.
     * @param isForcedNarratives - used to indicate if the current subtitle is forced narrative subtitle
     * @return List of {@link com.amazon.avod.core.Subtitle} objects having URL for available subtitles
     */
    @Nonnull
    public ImmutableList<Subtitle> transform(@Nonnull final ImmutableList<SubtitleUrlLanguageOptionV2> subtitles,
                                             final boolean isForcedNarratives) {
        // Shortcut for empty input that returns an empty list without building the transform
        // chain.
        if (subtitles.isEmpty()) {
            return ImmutableList.of();
        }
        // Rejected entries come back as null and are removed before toList, because ImmutableList
        // throws on null elements. The result keeps input order and may be shorter than the input.
        return FluentIterable.from(subtitles).transform(new WireTypeToSubtitleV2(isForcedNarratives)).filter(Predicates.notNull()).toList();
    }

    /**
     * Every subtitle produced by one transform call gets the same forced-narratives flag.
     */
    private static class WireTypeToSubtitleV2 implements Function<SubtitleUrlLanguageOptionV2, Subtitle> {
        private final boolean mIsForcedNarratives;

        public WireTypeToSubtitleV2(final boolean isForcedNarratives) {
            mIsForcedNarratives = isForcedNarratives;
        }

        @Nullable
        @Override
        public Subtitle apply(@Nonnull final SubtitleUrlLanguageOptionV2 wireTypeSubtitle) {
            Preconditions.checkNotNull(wireTypeSubtitle, "item from ImmutableList should not be null");

            // These six fields are required. The track group id is not checked, so it is passed
            // through even when null.
            if (wireTypeSubtitle.getDisplayName() == null
                    || wireTypeSubtitle.getLanguageCode() == null
                    || wireTypeSubtitle.getUrl() == null
                    || wireTypeSubtitle.getType() == null
                    || wireTypeSubtitle.getSubtype() == null
                    || wireTypeSubtitle.getFormat() == null) {
                PlayerDLog.warnf("Unusable SubtitleUrlLanguageOption: %s", wireTypeSubtitle.toString());
                // Null means "drop this entry", and the caller's notNull filter removes it.
                return null;
            }

            return new Subtitle(wireTypeSubtitle.getDisplayName(), wireTypeSubtitle.getLanguageCode(), wireTypeSubtitle.getUrl(), wireTypeSubtitle.getType(),
                                wireTypeSubtitle.getSubtype(), wireTypeSubtitle.getFormat(), wireTypeSubtitle.getTrackGroupId(), mIsForcedNarratives);
        }
    }
}
