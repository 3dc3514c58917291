package com.amazon.avod.playback.event;

import com.amazon.avod.content.smoothstream.manifest.ContentType;
import com.amazon.avod.media.ads.internal.AdPlaybackStateMachineContext;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.util.Preconditions2;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import dagger.internal.Preconditions;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Event describing a piece of content, its type and the playhead at the time the event was created.
 */
public class PlaybackContentEvent {

    /**
     * Used in place of a null content ID, so getContentId never returns null.
     */
    static final String CONTENT_ID_NOT_FOUND = "Content ID not found";

    /**
     * Used for content events related to ads.
     */
    public static final String CONTENT_TYPE_AD = "Ad";
    /**
     * Used for content events related to primary content.
     */
    public static final String CONTENT_TYPE_FEATURE = "Feature";
    /**
     * Used for content events related to auxiliary content.
     */
    public static final String CONTENT_TYPE_AUX = "Aux";

    /**
     * Maps every manifest content type to the content type reported with this event.
     */
    public static final ImmutableMap<ContentType, ContentTypeEnum> MANIFEST_CONTENT_TYPE_TO_ENUM = Preconditions2
            .checkFullKeyMapping(ContentType.class, ImmutableMap.<ContentType, ContentTypeEnum>builder()
                    .put(ContentType.UNSUPPORTED, ContentTypeEnum.Unsupported)
                    .put(ContentType.AD_PREROLL, ContentTypeEnum.Ad)
                    .put(ContentType.AD_MIDROLL, ContentTypeEnum.Ad)
                    .put(ContentType.AUX, ContentTypeEnum.Aux)
                    .put(ContentType.MAIN, ContentTypeEnum.Feature)
                    .put(ContentType.AD_TRANSITION, ContentTypeEnum.AdTransition)
                    .build());

    /**
     * The public constructor reports name(), so Feature, Ad and Aux match the CONTENT_TYPE_
     * strings. Renaming a constant changes the reported value.
     */
    public static enum ContentTypeEnum {
        Feature, Ad, Aux, Unsupported, AdTransition,
    }

    /**
     * AdBreakType identifies the type of ad slot being supported.
     */
    public static enum AdBreakType {
        PRE_ROLL("Pre-Roll"), MID_ROLL("Mid-Roll"), POST_ROLL("Post-Roll");

        private final String value;

        private AdBreakType(final String value) {
            this.value = value;
        }

        /**
         * Jackson serialises the display value, so MID_ROLL is written as "Mid-Roll", not the
         * constant name.
         */
        @JsonValue
        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * AdSubtype identifies the sub-type of ad slot being supported.
     */
    public static enum AdSubtype {
        Linear, IVA, VPP, Draper, Transition
    }

    /**
     * AuxSubtype identifies the sub-type of auxiliary slot being supported.
     */
    public static enum AuxSubtype {
        Logo, Disclaimer, Intro, PreviouslyOn, NextOn, BehindTheScenes, Credits, Dubcard
    }

    @Nonnull
    private final String mContentId;

    @Nonnegative
    private final long mPlayhead;

    @Nullable
    private final String mContentType;

    /**
     * Static creation method taking the content type as a raw string.
     */
    public static PlaybackContentEvent fromLegacy(
            @Nullable final String contentId,
            @Nonnull final AdPlaybackStateMachineContext playerStateMachineContext,
            @Nullable final String contentType) {
        // Unlike the enum constructor, the type string is passed through unvalidated and may be
        // null.
        return new PlaybackContentEvent(contentId, playerStateMachineContext, contentType);
    }

    public PlaybackContentEvent(
            @Nullable final String contentId,
            @Nonnull final AdPlaybackStateMachineContext ctx,
            @Nonnull final ContentTypeEnum contentTypeEnum) {
        this(contentId, ctx, contentTypeEnum.name());
    }

    /**
     * The context, its video spec and its primary player are all checked before the playhead is
     * read. Without these checks the lookups below would fail later with a less specific error.
     */
    private PlaybackContentEvent(
            @Nullable final String contentId,
            @Nonnull final AdPlaybackStateMachineContext ctx,
            @Nullable final String contentType) {
        Preconditions.checkNotNull(ctx, "context");
        Preconditions.checkNotNull(ctx.getVideoSpecification(), "VideoSpecification");
        Preconditions.checkNotNull(ctx.getPrimaryPlayer(), "VideoPlayer");
        final VideoPlayer player = ctx.getPrimaryPlayer();
        mContentId = contentId == null ? CONTENT_ID_NOT_FOUND : contentId;
        // Live streams record the player's UTC position and other streams the position in the
        // content. Playheads from the two kinds cannot be compared directly.
        if (ctx.getVideoSpecification().isLiveStream()) {
            mPlayhead = player.getCurrentPositionUTC();
        } else {
            mPlayhead = player.getCurrentPosition();
        }
        mContentType = contentType;
    }

    @Nonnull
    public String getContentId() {
        return mContentId;
    }

    @Nonnegative
    public long getPlayhead() {
        return mPlayhead;
    }

    @Nullable
    public String getContentType() {
        return mContentType;
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                          .add("contentId", mContentId)
                          .add("playhead", mPlayhead)
                          .add("contentType", mContentType)
                          .toString();
    }
}
