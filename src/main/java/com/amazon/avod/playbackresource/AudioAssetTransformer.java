/*
 * Turns the audio tracks of a decorated title into AudioLanguageAsset objects. fromDecoratedTitle
 * drills down through the title and its playback fragment, then maps each AudioTrack through
 * apply. apply returns null for incomplete tracks, and those nulls are dropped, so the caller gets
 * only complete assets in their original track order.
 */
package com.amazon.avod.playbackresource;

import com.amazon.atv.title.Title;
import com.amazon.atv.title.v1.PlaybackFragment;
import com.amazon.atv.title.v1.TitleV1;
import com.amazon.atv.title.v1.fragment.playback.v2.AudioTrack;
import com.amazon.atv.title.v1.fragment.playback.v2.PlaybackFragmentV2;
import com.amazon.avod.core.AudioLanguageAsset;
import com.amazon.avod.media.AudioFormat;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AudioAssetTransformer implements Function<AudioTrack, AudioLanguageAsset> {

    @Override
    @Nullable
    public AudioLanguageAsset apply(@Nullable final AudioTrack audioTrack) {
        // A track missing any of id, displayName, language or type yields null rather than a
        // partial asset; fromDecoratedTitle filters these out.
        if (audioTrack == null ||
                !audioTrack.id.isPresent() ||
                !audioTrack.displayName.isPresent() ||
                !audioTrack.language.isPresent() ||
                !audioTrack.type.isPresent()) {
            return null;
        }

        // The format is AudioFormat.DEFAULT for every track, whatever the track holds.
        final com.amazon.avod.core.AudioLanguageAsset.Builder builder = AudioLanguageAsset.newBuilder()
                .setTrackId(audioTrack.id.get())
                .setAudioFormat(AudioFormat.DEFAULT)
                .setDisplayName(audioTrack.displayName.get())
                .setLanguageCode(audioTrack.language.get())
                .setTrackType(audioTrack.type.get());

        return builder.build();
    }

    @Nonnull
    public static ImmutableList<AudioLanguageAsset> fromDecoratedTitle(@Nonnull final Optional<Title> decoratedTitle) {
        @Nullable final Title title = decoratedTitle.orNull();
        // An absent title gives null from orNull, and instanceof is false for null, so a missing
        // title and a non-TitleV1 title both end in an empty list. The fragment check below works
        // the same way.
        if (!(title instanceof TitleV1)) {
            return ImmutableList.of();
        }
        @Nullable final PlaybackFragment playbackFragment = ((TitleV1)title).playback.orNull();
        if (!(playbackFragment instanceof PlaybackFragmentV2)) {
            return ImmutableList.of();
        }
        @Nonnull final ImmutableList<AudioTrack> audioTracks = ((PlaybackFragmentV2) playbackFragment).audioTracks
                .or(ImmutableList.<AudioTrack>of());
        // For example, three tracks where one lacks a language give a two-element list.
        return FluentIterable.from(audioTracks)
                .transform(new AudioAssetTransformer())
                .filter(Predicates.<AudioLanguageAsset>notNull())
                .toList();
    }
}
