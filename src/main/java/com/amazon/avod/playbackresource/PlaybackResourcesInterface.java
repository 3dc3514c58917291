package com.amazon.avod.playbackresource;

import com.amazon.atv.cuepoint.CuepointPlaylist;
import com.amazon.atvplaybackdevice.types.Resource;
import com.amazon.atvplaybackresource.PRSException;
import com.amazon.atvplaybackresource.PlaybackSettings;
import com.amazon.atvplaybackresource.ResponseTitleRendition;
import com.amazon.atvplaybackresource.SyeUrlResponse;
import com.amazon.atvplaybackresource.types.EntitlementType;
import com.amazon.atvsubtitlepresets.GetPresetsOutput;
import com.amazon.atvtransitiontimecodeservice.SkipElement;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.content.urlvending.AuditPing;
import com.amazon.avod.content.urlvending.SyeUrlSessionData;
import com.amazon.avod.core.Subtitle;
import com.amazon.avod.media.playback.util.LiveLookbackMetadata;
import com.amazon.avod.playbackresourcev2.Prsv2Error;
import com.amazon.avod.playbackresourcev2.ResourceV2;
import com.amazon.avod.playbackresourcev2.SlateModel;
import com.amazon.avod.playbackresourcev2.vod.Event;
import com.amazon.avod.prs.MultiviewMetadata;
import com.amazon.avod.xray.XRayFragmentBase;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Encapsulates all playback resources.
 */
public interface PlaybackResourcesInterface {
    /**
     * @return The entitlement type for the title, if known.
     */
    @Nonnull
    Optional<EntitlementType> getEntitlementType();

    /**
     * @return The overall error of the playback resources request, if there was one.
     * @deprecated Use {@link #getErrorsByResource()} or {@link #getErrorsByResourceV2()} to get resource-specific error
     */
    @Nonnull
    @Deprecated
    Optional<PRSException> getError();

    /**
     * A convenience method that tests {@link #getError()}.
     * @deprecated Use {@link #getErrorsByResource()} or {@link #getErrorsByResourceV2()} to check for errors
     */
    @Deprecated
    boolean hasError();

    /**
     * Trickplay image urls.
     */
    @Nonnull
    ImmutableMultimap<String, String> getTrickplayUrls();

    /**
     * Forced narrative subtitles.
     */
    @Nonnull
    ImmutableList<Subtitle> getForcedNarratives();

    /**
     * Available subtitles.
     */
    @Nonnull
    ImmutableList<Subtitle> getSubtitles();

    /**
     * Whether an entitlement could be resolved for the user.
     */
    boolean isEntitled();

    /**
     * Subtitle presets.
     */
    @Nonnull
    Optional<GetPresetsOutput> getSubtitlePresets();

    /**
     * Cuepoint playlist.
     */
    @Nonnull
    Optional<CuepointPlaylist> getCuepointPlaylist();

    /**
     * Absent when no audio and video URLs are available for this response.
     */
    @Nonnull
    Optional<AudioVideoUrls> getAudioVideoUrls();

    /**
     * The AudioVideoUrls for the Rapid Recap content.
     */
    @Nonnull
    Optional<AudioVideoUrls> getRapidRecapUrls();

    /**
     * Never null. The PRSv1 implementation always returns an empty list.
     */
    @Nonnull
    List<SlateModel> getSlates();

    /**
     * The wildcard lets each implementation narrow the license type; PlaybackResources returns
     * Optional<PlayReadyLicense>. Code that holds only the interface sees the content as Object.
     */
    @Nonnull
    Optional<?> getPlayReadyLicense();

    /**
     * The wildcard lets each implementation narrow the type; PlaybackResources returns
     * Optional<WidevineLicenseResource>.
     */
    @Nonnull
    Optional<?> getWidevineLicenseResource();

    @Nonnull
    Optional<SyeUrlResponse> getSyeUrls();

    /**
     * Never null. The PRSv1 implementation never returns absent, because it supplies a default
     * session object.
     */
    @Nonnull
    Optional<SyeUrlSessionData> getSyeUrlSessionData();

    /**
     * Playback settings
     */
    @Nonnull
    Optional<PlaybackSettings> getPlaybackSettings();

    /**
     * Errors keyed by the requested resource that failed.
     */
    @Nonnull
    ImmutableMap<Resource, PRSException> getErrorsByResource();

    /**
     * Errors keyed by the requested resource that failed.
     *
     * <b>If using PRSv1, please use {@link #getErrorsByResource()}</b>
     */
    @Nonnull
    ImmutableMap<ResourceV2, Prsv2Error> getErrorsByResourceV2();

    /**
     * The raw rendition from the response. In PlaybackResources, the live lookback, content ID and
     * audit pings are all derived from it.
     */
    @Nonnull
    Optional<ResponseTitleRendition> getResponseTitleRendition();

    /**
     * @return Live lookback metadata.
     */
    @Nonnull
    LiveLookbackMetadata getLiveLookbackMetadata();

    /**
     * @return The Content ID.
     */
    @Nonnull
    Optional<String> getContentId();

    /**
     * The credits timecode, if known.
     */
    @Nonnull
    Optional<Long> getCreditsTimecode();

    /**
     * The auto play timer in milliseconds, if known.
     */
    @Nonnull
    Optional<Long> getAutoPlayTimerMs();

    /**
     * Skip elements for the title.
     */
    @Nonnull
    Optional<ImmutableList<SkipElement>> getSkipElements();

    /**
     * The Xray Metadata
     */
    @Nonnull
    Optional<XRayFragmentBase> getXrayMetadata();

    /**
     * Returns Audit Pings.
     */
    @Nonnull
    ImmutableList<AuditPing> getAuditPings();

    /**
     * The list of ATVTransitionTimecode Events.
     */
    @Nonnull
    List<Event> getTransitionTimecodeEvents();

    /**
     * The Multiview Livestreaming metadata
     */
    @Nullable
    MultiviewMetadata getMultiviewMetadata();

    /**
     * The catalog model of the title, if the response carried one.
     */
    @Nonnull
    Optional<CatalogTitleModel> getTitleModel();
}
