package com.amazon.avod.playbackresourcev2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.Period;

/**
 *  Container object for the lookback information returned from a liveLookbackMetadata resource.
 */
public class LiveLookbackMetadataResponse {
    /**
     * Control, mode and root strings are passed through as received; no values are checked here.
     */
    private final Optional<String> mLiveLookbackControl;
    private final Optional<String> mLiveLookbackRootMode;
    private final Optional<String> mLiveLookbackRoot;
    /**
     * This is a plain nullable field rather than an Optional, unlike the others. Its getter
     * returns null when no offset was sent.
     */
    private final Period mLiveLookbackOffset;

    @JsonCreator
    public LiveLookbackMetadataResponse(final @Nullable @JsonProperty("liveLookbackControl") String liveLookbackControl,
                                        final @Nullable @JsonProperty("liveLookbackRootMode") String liveLookbackRootMode,
                                        final @Nullable @JsonProperty("liveLookbackRoot") String liveLookbackRoot,
                                        final @Nullable @JsonProperty("liveLookbackOffset") String liveLookbackOffset
                                        )
    {
        mLiveLookbackControl = Optional.fromNullable(liveLookbackControl);
        mLiveLookbackRootMode = Optional.fromNullable(liveLookbackRootMode);
        mLiveLookbackRoot = Optional.fromNullable(liveLookbackRoot);
        // Expects an ISO-8601 period such as "PT2H" (two hours) or "PT90M". A malformed string
        // makes Joda throw IllegalArgumentException, which fails construction of the whole object.
        mLiveLookbackOffset = (liveLookbackOffset != null) ? Period.parse(liveLookbackOffset) : null;
    }

    /**
     * @return a String that specifies whether lookback capability should be enabled or disabled.
     */
    @Nonnull
    public Optional<String> getLiveLookbackControl() {
        return mLiveLookbackControl;
    }

    /**
     * @return a String that specifies whether to override the master manifest style.
     */
    @Nonnull
    public Optional<String> getLiveLookbackRootMode() {
        return mLiveLookbackRootMode;
    }

    /**
     * @return a String that specifies the root used to override the default master manifest style.
     */
    @Nonnull
    public Optional<String> getLiveLookbackRoot() {
        return mLiveLookbackRoot;
    }

    /**
     * @return duration that represents the length of lookback.
     */
    @Nullable
    public Period getLiveLookbackOffset() {
        return mLiveLookbackOffset;
    }

    /**
     * The offset prints as its ISO period text, or null when absent.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("liveLookbackControl", mLiveLookbackControl)
                .add("liveLookbackRootMode", mLiveLookbackRootMode)
                .add("liveLookbackRoot", mLiveLookbackRoot)
                .add("liveLookbackOffset", mLiveLookbackOffset)
                .toString();
    }
}
