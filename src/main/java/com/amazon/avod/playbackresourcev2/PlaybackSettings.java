/*
 * Models the PRSv2 playback settings response, which Jackson builds from a JSON object with
 * optional "result" and "error" members. The private result holder receives the five result
 * values. The outer constructor unwraps them into Guava Optionals, so callers test for presence
 * instead of checking for null. The result and the error are read independently, so an instance
 * may carry both, either or neither. All fields are final, and each getter returns its field
 * exactly as stored.
 */
package com.amazon.avod.playbackresourcev2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Representation of the playback settings resource returned by the PRSv2 {@code getPlaybackResources} API,
 * holding either a result or an error.
 */
public class PlaybackSettings
{
    private final Optional<CallbackV2> mCallback;
    /**
     * Raw settings payload as a ByteBuffer; it is kept as the buffer Jackson produced, with no
     * parsing or decoding in this class.
     */
    private final Optional<ByteBuffer> mPlaybackSettings;
    private final Optional<String> mSettingsId;
    private final Optional<CachingV2> mCaching;
    private final Optional<String> mFormatVersion;
    private final Optional<Prsv2Error> mError;

    /**
     * Jackson passes whatever of "result" and "error" appeared in the JSON. A missing result makes
     * every result field absent rather than null, so no getter here ever returns null.
     */
    @JsonCreator
    public PlaybackSettings(@Nullable @JsonProperty("result") final PlaybackSettingsResult result,
                            @Nullable @JsonProperty("error") final Prsv2Error error)
    {
        if (result != null) {
            mCallback = Optional.fromNullable(result.mCallback);
            mPlaybackSettings = Optional.fromNullable(result.mPlaybackSettings);
            mSettingsId = Optional.fromNullable(result.mSettingsId);
            mCaching = Optional.fromNullable(result.mCaching);
            // Each value inside a present result is wrapped on its own, so a result object with
            // only some members gives a mix of present and absent fields.
            mFormatVersion = Optional.fromNullable(result.mFormatVersion);
        } else {
            mCallback = Optional.absent();
            mPlaybackSettings = Optional.absent();
            mSettingsId = Optional.absent();
            mCaching = Optional.absent();
            mFormatVersion = Optional.absent();
        }
        // The error is read whether or not a result was given, so a payload holding both exposes
        // settings and error together, and callers must decide which wins.
        mError = Optional.fromNullable(error);
    }

    @Nonnull
    public Optional<CallbackV2> getCallback()
    {
        return mCallback;
    }

    @Nonnull
    public Optional<ByteBuffer> getPlaybackSettings()
    {
        return mPlaybackSettings;
    }

    @Nonnull
    public Optional<String> getSettingsId()
    {
        return mSettingsId;
    }

    @Nonnull
    public Optional<CachingV2> getCaching() {
        return mCaching;
    }

    @Nonnull
    public Optional<String> getFormatVersion()
    {
        return mFormatVersion;
    }
    @Nonnull
    public Optional<Prsv2Error> getError()
    {
        return mError;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("callback", mCallback)
                .add("playbackSettings", mPlaybackSettings)
                .add("settingsId", mSettingsId)
                .add("caching", mCaching)
                .add("formatVersion", mFormatVersion)
                .add("error", mError)
                .toString();
    }

    /**
     * Plain holder for the "result" JSON object. Its fields are read only by the outer
     * constructor, which wraps each possibly null value in an Optional.
     */
    private static class PlaybackSettingsResult
    {
        private final CallbackV2 mCallback;
        private final ByteBuffer mPlaybackSettings;
        private final String mSettingsId;
        private final CachingV2 mCaching;
        private final String mFormatVersion;

        public PlaybackSettingsResult(@Nullable @JsonProperty("callback") final CallbackV2 callback,
                                      @Nullable @JsonProperty("playbackSettings") final ByteBuffer playbackSettings,
                                      @Nullable @JsonProperty("settingsId") final String settingsId,
                                      @Nullable @JsonProperty("caching") final CachingV2 caching,
                                      @Nullable @JsonProperty("formatVersion") final String formatVersion)
        {
            mCallback = callback;
            mPlaybackSettings = playbackSettings;
            mSettingsId = settingsId;
            mCaching = caching;
            mFormatVersion = formatVersion;
        }
    }
}
