/*
 * Turns a playback resources JSON stream into a PlaybackResourcesWrapper. The generated response
 * parser reads the whole body first. A service error returns a wrapper holding only that error.
 * Otherwise a title rendition and a selected entitlement must be present, or a
 * JsonContractException is thrown. The title id comes from the live channel schedule when one is
 * present and from the rendition otherwise. Catalog, URL, subtitle, trickplay, timecode and
 * bookmark data then pass through the injected transformers and helpers, and the results are
 * assembled positionally into one PlaybackResources.
 */
package com.amazon.avod.playbackresource;

import com.amazon.atv.title.Title;
import com.amazon.atv.title.v1.CatalogFragment;
import com.amazon.atv.title.v1.TitleV1;
import com.amazon.atv.title.v1.fragment.catalog.v1.CatalogFragmentV1;
import com.amazon.atvbookmarking.TitleBookmark;
import com.amazon.atvplaybackresource.PRSException;
import com.amazon.atvplaybackresource.PRSOwnershipException;
import com.amazon.atvplaybackresource.PlaybackResourcesResponse;
import com.amazon.atvplaybackresource.ResponseTitleRendition;
import com.amazon.atvplaybackresource.SelectedEntitlement;
import com.amazon.atvplaybackresource.types.EntitlementType;
import com.amazon.atvtransitiontimecodeservice.SkipElement;
import com.amazon.atvtransitiontimecodeservice.TTSResponse;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.AudioVideoUrlsBuilder;
import com.amazon.avod.core.ContentRestrictionDataModel;
import com.amazon.avod.core.LinearRestrictionChallengeDataModel;
import com.amazon.avod.core.PlaybackRestrictionChallengeDataModel;
import com.amazon.avod.json.JacksonCache;
import com.amazon.avod.liveschedule.ChannelScheduleModel;
import com.amazon.avod.liveschedule.ChannelScheduleParser;
import com.amazon.avod.playbackclient.displaymode.PlaybackUhdUtils;
import com.amazon.avod.playbackclient.resume.internal.Bookmark;
import com.amazon.avod.servicetypes.transformers.coverarttitlemodel.TitleDecorationTransformer;
import com.amazon.avod.util.PlayerDLog;
import com.amazon.avod.util.Preconditions2;
import com.amazon.avod.util.json.JacksonJsonStreamParser;
import com.amazon.avod.util.json.JsonContractException;
import com.fasterxml.jackson.core.JsonParser;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Main class for parsing PlaybackResourcesResponse bodies.
 */
public class PlaybackResourceParser implements JacksonJsonStreamParser<PlaybackResourcesWrapper> {
	/**
	 * Passed as the second argument to the subtitle transformer: true for forced narratives and
	 * its negation for regular subtitles.
	 */
	private static final boolean IS_FORCED_NARRATIVE = true;

	private final PlaybackResourcesResponse.Parser mPlaybackResourcesResponseParser;
	private final ChannelScheduleParser mChannelScheduleParser;
	private final TitleDecorationTransformer mTitleDecorationTransformer;
	private final SubtitleTransformer mSubtitleTransformer;
	private final TrickplayUrlTransformer mTrickplayUrlTransformer;
	private final PlaybackUrlsTransformer mPlaybackUrlsTransformer;
	private final PlaybackUhdUtils mPlaybackUhdUtils;

	/**
	 * Default wiring, with the response parser built on the shared JacksonCache ObjectMapper.
	 */
	public PlaybackResourceParser() {
		this(
				new PlaybackResourcesResponse.Parser(JacksonCache.OBJECT_MAPPER),
				new ChannelScheduleParser(),
				new TitleDecorationTransformer(),
				new SubtitleTransformer(),
				new TrickplayUrlTransformer(),
				new PlaybackUrlsTransformer()
				);
	}

	/**
	 * Package-private so collaborators can be injected; each null argument fails fast with a
	 * NullPointerException that names the parameter.
	 */
	PlaybackResourceParser(
			@Nonnull final PlaybackResourcesResponse.Parser playbackResourcesResponseParser,
			@Nonnull final ChannelScheduleParser channelScheduleParser,
			@Nonnull final TitleDecorationTransformer titleDecorationTransformer,
			@Nonnull final SubtitleTransformer subtitleTransformer,
			@Nonnull final TrickplayUrlTransformer trickplayUrlTransformer,
			@Nonnull final PlaybackUrlsTransformer playbackUrlsTransformer
	) {
		mPlaybackResourcesResponseParser = Preconditions.checkNotNull(playbackResourcesResponseParser, "playbackResourcesResponseParser");
		mChannelScheduleParser = Preconditions.checkNotNull(channelScheduleParser, "channelScheduleParser");
		mTitleDecorationTransformer = Preconditions.checkNotNull(titleDecorationTransformer, "titleDecorationTransformer");
		mSubtitleTransformer = Preconditions.checkNotNull(subtitleTransformer, "subtitleTransformer");
		mTrickplayUrlTransformer = Preconditions.checkNotNull(trickplayUrlTransformer, "trickplayUrlTransformer");
		mPlaybackUrlsTransformer = Preconditions.checkNotNull(playbackUrlsTransformer, "playbackUrlsTransformer");
		// UHD detection is not injectable and always uses the shared INSTANCE.
		mPlaybackUhdUtils = PlaybackUhdUtils.INSTANCE;
	}

	@Nonnull
	@Override
	public PlaybackResourcesWrapper parse(@Nonnull final JsonParser jsonParser)
			throws IOException, JsonContractException {
		// Reads the whole response body from the stream before any field is inspected.
		final PlaybackResourcesResponse playbackResourcesResponse = mPlaybackResourcesResponseParser.parse(jsonParser);

		// An error response returns at once, so it does not need a title rendition or an
		// entitlement to parse successfully.
		if (playbackResourcesResponse.error.isPresent()) {
			return new PlaybackResourcesWrapper(playbackResourcesResponse.error.get());
		}

		// A rendition is required here because both the title id and the entitlement are read from
		// it below.
		final ResponseTitleRendition titleRendition = playbackResourcesResponse.returnedTitleRendition.orNull();
		if (titleRendition == null) {
			throw new JsonContractException("No title rendition present");
		}

		final SelectedEntitlement selectedEntitlement = titleRendition.selectedEntitlement.orNull();
		if (selectedEntitlement == null) {
			throw new JsonContractException("No entitlement info");
		}

		// Only a TitleV1 catalog card is used; any other card leaves the title model absent and
		// the runtime at 0.
		final Optional<TitleV1> titleV1 = getDecoratedTitle(playbackResourcesResponse.catalogMetadata);

		final Optional<ChannelScheduleModel> channelScheduleRaw;
		// The schedule parser needs the rendition's lookback seconds and the response's linear
		// restrictions along with the raw schedule.
		if (playbackResourcesResponse.liveSchedule.isPresent()) {
			channelScheduleRaw = Optional.of(mChannelScheduleParser.parse(
					playbackResourcesResponse.liveSchedule.get(),
					titleRendition.liveLookbackSec,
					playbackResourcesResponse.linearRestrictions));
		} else {
			channelScheduleRaw = Optional.absent();
		}
		// Must run after the schedule is parsed, because a live schedule's channel id takes
		// precedence over the rendition's title id.
		final String titleId = getTitleId(channelScheduleRaw, titleRendition);

		Optional<EntitlementType> entitlementType = selectedEntitlement.entitlementType;
		// A raw ImmutableMap that falls back to an empty map, so callers get a map even when the
		// response has no per-resource errors.
		final ImmutableMap errorsByResource = playbackResourcesResponse.errorsByResource.isPresent() ? playbackResourcesResponse.errorsByResource.get() : ImmutableMap.of();
		final Optional<String> benefitTier = selectedEntitlement.tierId;

		// Stays null unless playback URLs are present and the transformer returns a non-null
		// result; it is later wrapped with fromNullable.
		AudioVideoUrls audioVideoUrls = null;

		if (playbackResourcesResponse.playbackUrls.isPresent()) {
			final AudioVideoUrls transformedUrls = mPlaybackUrlsTransformer.transform(
					playbackResourcesResponse.playbackUrls, playbackResourcesResponse.playbackSettings, playbackResourcesResponse.returnedTitleRendition, playbackResourcesResponse.cuepointPlaylist);

			if (transformedUrls != null) {
				// Attach entitlement and benefit tier info to the transformed urls
				audioVideoUrls = new AudioVideoUrlsBuilder(transformedUrls).setEntitlementType(entitlementType.orNull()).setBenefitTier(benefitTier.orNull()).build();
			}
		}

		// Arguments are positional and must match the PlaybackResources constructor order; many
		// response Optionals pass through unchanged.
		final PlaybackResources playbackResources = new PlaybackResources(
				titleId,
				entitlementType,
				getTitleModel(titleV1),
				ContentRestrictionDataModel.newBuilder().buildFromTitleCard(playbackResourcesResponse.catalogMetadata),
				new PlaybackRestrictionChallengeDataModel(playbackResourcesResponse.playbackRestrictionChallenges),
				new LinearRestrictionChallengeDataModel(playbackResourcesResponse.linearRestrictionChallenges),
				channelScheduleRaw,
				playbackResourcesResponse.error,
				AudioAssetTransformer.fromDecoratedTitle(playbackResourcesResponse.catalogMetadata),
				mSubtitleTransformer.transform(playbackResourcesResponse.subtitleUrls, !IS_FORCED_NARRATIVE),
				mSubtitleTransformer.transform(playbackResourcesResponse.forcedNarratives, IS_FORCED_NARRATIVE),
				mTrickplayUrlTransformer.transform(playbackResourcesResponse.trickplayUrls),
				getCreditsTimecode(playbackResourcesResponse.transitionTimecodes),
				getAutoPlayTimer(playbackResourcesResponse.transitionTimecodes),
				getSkipElements(playbackResourcesResponse.transitionTimecodes),
				playbackResourcesResponse.xrayMetadata,
				getCloudBookmark(titleId, playbackResourcesResponse.whisperSyncBookmark),
				getRuntimeMillis(titleV1),
				mPlaybackUhdUtils.isUhdPlaybackAvailable(titleRendition),
				isEntitled(playbackResourcesResponse.error, selectedEntitlement),
				selectedEntitlement.isRentalClockStarted,
				selectedEntitlement.rentalTermHoursToPlayback,
				selectedEntitlement.rightsException,
				playbackResourcesResponse.subtitlePresets,
				playbackResourcesResponse.cuepointPlaylist,
				Optional.<AudioVideoUrls>fromNullable(audioVideoUrls),
				playbackResourcesResponse.playReadyLicense,
				playbackResourcesResponse.widevine2License,
				playbackResourcesResponse.returnedTitleRendition,
				playbackResourcesResponse.syeUrlsV2,
				playbackResourcesResponse.playbackSettings,
				errorsByResource,
				benefitTier
		);

		return new PlaybackResourcesWrapper(playbackResources);
	}

	/**
	 * @return false if the error is an ownership error or the entitlement has a rights exception. Else returns true.
	 */
	private static boolean isEntitled(final Optional<PRSException> error, final SelectedEntitlement entitlement) {
		// instanceof is false for null, so an absent error never counts as an ownership error;
		// example: no error but a rights exception present gives false.
		return !((error.orNull() instanceof PRSOwnershipException) || entitlement.rightsException.isPresent());
	}


	/**
	 * @return TitleId of the VOD movie/episode or ChannelId of the channel
	 */
	private static String getTitleId(
			final Optional<ChannelScheduleModel> channelScheduleRaw,
			final ResponseTitleRendition titleRendition
	) throws JsonContractException {
		// In the live path, a schedule without a channel id is a contract error even if the
		// rendition carries a title id.
		if (channelScheduleRaw.isPresent()) {
			final Optional<String> channelId = channelScheduleRaw.get().getChannelId();

			if (channelId.isPresent()) {
				return channelId.get();
			}

			throw new JsonContractException("Missing channel id");
		}

		final String requestedTitleId = titleRendition.titleId.orNull();
		if (requestedTitleId != null) {
			return requestedTitleId;
		}
		throw new JsonContractException("TitleId missing");
	}

	private static Optional<TitleV1> getDecoratedTitle(final Optional<Title> titleCard) {
		// instanceof is false on null, so an absent card and a non-V1 card both fall through to
		// absent.
		if (titleCard.orNull() instanceof TitleV1) {
			return Optional.of((TitleV1) titleCard.get());
		}
		// Optional.fromNullable(null) is equivalent to Optional.absent().
		return Optional.fromNullable(null);
	}

	private Optional<CatalogTitleModel> getTitleModel(final Optional<TitleV1> titleV1) {
		if (!titleV1.isPresent()) {
			return Optional.absent();
		}

		// Only IllegalArgumentException from the transformer is logged and turned into absent; any
		// other exception still propagates to parse.
		try {
			return Optional.of(mTitleDecorationTransformer.transform(titleV1.get()));
		} catch (IllegalArgumentException e) {
			PlayerDLog.logf("Error transforming CoverArtTitleModel");
		}
		return Optional.absent();
	}

	private static long getRuntimeMillis(final Optional<TitleV1> titleV1) {
		if (!titleV1.isPresent()) {
			return 0;
		}

		final CatalogFragment catalogFragment = titleV1.get().catalog.orNull();
		if (!(catalogFragment instanceof CatalogFragmentV1)) {
			return 0;
		}

		// A missing runtime reads as 0 and a negative one is clamped to 0; example: 5400 seconds
		// becomes 5,400,000 ms.
		final int runtimeSeconds = Math.max(((CatalogFragmentV1) catalogFragment).runtimeSeconds.or(0), 0);
		return TimeUnit.SECONDS.toMillis(runtimeSeconds);
	}

	private static Optional<Long> getCreditsTimecode(final Optional<TTSResponse> transitionTimecodes) {
		// Returns the service's own Optional field, so it can still be absent when a TTS response
		// exists; the next two helpers follow the same pattern.
		if (transitionTimecodes.isPresent()) {
			return transitionTimecodes.get().outroCreditsStart;
		}
		return Optional.absent();
	}

	private static Optional<Long> getAutoPlayTimer(final Optional<TTSResponse> transitionTimecodes) {
		if (transitionTimecodes.isPresent()) {
			return transitionTimecodes.get().autoPlayTimer;
		}
		return Optional.absent();
	}

	private static Optional<ImmutableList<SkipElement>> getSkipElements(final Optional<TTSResponse> transitionTimecodes) {
		if (transitionTimecodes.isPresent()) {
			return transitionTimecodes.get().skipElements;
		}
		return Optional.absent();
	}

	/**
	 * @return Return a cloud bookmark iff TitleBookmark is present and holds a non-negative timecode.
	 */
	private static Optional<Bookmark> getCloudBookmark(@Nonnull final String titleId,
			@Nonnull final Optional<TitleBookmark> whisperSyncBookmark) {
		// Example: a timecode of 90 seconds gives 90,000 ms and a bookmark; -1 second gives -1000
		// ms and absent; a missing timecode also gives absent.
		final TitleBookmark titleBookmark = whisperSyncBookmark.orNull();
		if (titleBookmark != null && titleBookmark.timecodeSec.isPresent()) {
			final long timecodeMs = TimeUnit.SECONDS.toMillis(titleBookmark.timecodeSec.get());

			if (timecodeMs < 0) {
				return Optional.absent();
			}
			// A missing update time is reported through checkArgumentWeakly; if that call returns,
			// the bookmark falls back to the current time through or(new Date()).
			Preconditions2.checkArgumentWeakly(titleBookmark.updateTime.isPresent(),
					"Server did not include update time on otherwise valid bookmark (titleId: %s)", titleId);
			return Optional.of(Bookmark.forTimecodeAtTime(timecodeMs, titleBookmark.updateTime.or(new Date()).getTime()));
		}
		return Optional.absent();
	}
}
