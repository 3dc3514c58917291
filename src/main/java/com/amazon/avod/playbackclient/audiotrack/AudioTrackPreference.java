package com.amazon.avod.playbackclient.audiotrack;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A value object representing an instance of the user's audio track preference.
 */
public class AudioTrackPreference implements Serializable {
    private final String mLanguageCode;
    private final String mSubtype;
    private final String mIndex;

    /**
     * No validation is done; any of the three fields may be null or empty.
     */
    public AudioTrackPreference(@Nullable final String languageCode,
                                @Nullable final String subtype,
                                @Nullable final String index) {
        mLanguageCode = languageCode;
        mSubtype = subtype;
        mIndex = index;
    }

    /**
     * The language code of the audio track.
     */
    @Nullable
    public String getLanguageCode() {
        return mLanguageCode;
    }

    /**
     * The subtype of the audio track (e.g. "descriptive").
     */
    @Nullable
    public String getSubtype() {
        return mSubtype;
    }

    /**
     * An optional index identifier of the audio track.
     */
    @Nullable
    public String getIndex() {
        return mIndex;
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("languageCode", getLanguageCode())
                .add("subtype", getSubtype())
                .add("index", getIndex())
                .toString();
    }

    /**
     * Builds a track id from the language code, subtype and index.
     */
    @Nonnull
    public String getAudioTrackId() {
        // Missing subtype and index default to "dialog" and "0". For example, ("en-us", null,
        // null) gives "en-us_dialog_0". A null language is formatted as the text "null".
        return String.format("%s_%s_%s",
                getLanguageCode(),
                getSubtype() != null ? getSubtype() : "dialog",
                getIndex() != null ? getIndex() : "0");
    }
}
