package com.amazon.avod.content.urlvending;

import com.amazon.avod.playbackclient.audiotrack.AudioTrackPreference;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Metadata about an audio track, such as its id, group, display name, language and subtype.
 */
public class AudioTrackMetadata {
    /** Constants for empty values of the various metadata fields */
    public static final String NO_TRACK_GROUP = "";
    /**
     * These match what the constructor stores for a null argument, so comparing against them
     * treats a missing value and an empty one alike.
     */
    public static final String NO_SUBTYPE = "";
    public static final String NO_INDEX = "";

    /** See {@link #getAudioTrackId()} */
    private final String mAudioTrackId;
    /** See {@link #getTrackGroupId()} */
    private final String mTrackGroupId;
    /** See {@link #getDisplayName()} */
    private final String mDisplayName;
    /** See {@link #getLanguageCode()} */
    private final String mLanguageCode;
    /** See {@link #getIsDefaultAudioTrack()} */
    private final boolean mIsDefaultTrack;
    /** See {@link #getSubtype()} */
    private final String mSubtype;
    /** See {@link #getIndex()} */
    private final String mIndex;

    /**
     * Null string values are stored as empty strings.
     *
     * @param audioTrackId id for the track
     * @param trackGroupId id for the group that this audio track belongs to
     * @param displayName user-visible name for the audio track
     * @param languageCode language code for the audio track
     * @param isDefaultTrack true if this is the default audio track
     * @param subtype subtype of this audio track
     * @param index position of this track in a sorted list of tracks
     */
    @JsonCreator
    public AudioTrackMetadata(@Nullable @JsonProperty("audioTrackId")
                                      String audioTrackId,
                              @Nullable @JsonProperty("trackGroupId")
                                      String trackGroupId,
                              @Nullable @JsonProperty("displayName")
                                      String displayName,
                              @Nullable @JsonProperty("languageCode")
                                      String languageCode,
                              @JsonProperty("isDefaultAudioTrack")
                                      boolean isDefaultTrack,
                              @Nullable @JsonProperty("subtype")
                                      String subtype,
                              @Nullable @JsonProperty("index")
                                      String index) {
        // Every string field is turned from null into empty. This keeps the @Nonnull getters true,
        // and a JSON field that is null or absent ends up equal to one sent as an empty string.
        mAudioTrackId = Strings.nullToEmpty(audioTrackId);
        mTrackGroupId = Strings.nullToEmpty(trackGroupId);
        mDisplayName = Strings.nullToEmpty(displayName);
        mLanguageCode = Strings.nullToEmpty(languageCode);
        // The default flag is a primitive, so it has no null case to normalize.
        mIsDefaultTrack = isDefaultTrack;
        mSubtype = Strings.nullToEmpty(subtype);
        mIndex = Strings.nullToEmpty(index);
    }

    @Nonnull
    public String getAudioTrackId() {
        return mAudioTrackId;
    }

    @Nonnull
    public String getTrackGroupId() {
        return mTrackGroupId;
    }

    @Nonnull
    public String getDisplayName() {
        return mDisplayName;
    }

    @Nonnull
    public String getLanguageCode() {
        return mLanguageCode;
    }

    public boolean getIsDefaultAudioTrack() {
        return mIsDefaultTrack;
    }

    @Nonnull
    public String getSubtype() {
        return mSubtype;
    }

    @Nonnull
    public String getIndex() {
        return mIndex;
    }

    /**
     * @return the audio track preference representing this audio track, built from its language code,
     *         subtype and index. Missing subtype or index values are passed as empty strings.
     */
    @Nonnull
    public AudioTrackPreference toAudioTrackPreference() {
        // Only language, subtype and index carry over. Two tracks that differ only in id, group,
        // display name or default flag give preferences built from the same values.
        return new AudioTrackPreference(mLanguageCode, mSubtype, mIndex);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioTrackMetadata)) {
            return false;
        }
        final AudioTrackMetadata that = (AudioTrackMetadata) o;
        // All seven fields take part, so the same track id with a different display name or
        // default flag is not equal.
        return Objects.equal(mAudioTrackId, that.mAudioTrackId)
                && Objects.equal(mTrackGroupId, that.mTrackGroupId)
                && Objects.equal(mDisplayName, that.mDisplayName)
                && Objects.equal(mLanguageCode, that.mLanguageCode)
                && Objects.equal(mIsDefaultTrack, that.mIsDefaultTrack)
                && Objects.equal(mSubtype, that.mSubtype)
                && Objects.equal(mIndex, that.mIndex);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields compared in equals. A field added to one must be added to the
        // other, or equal objects may hash differently.
        return Objects.hashCode(mAudioTrackId,
                                mTrackGroupId,
                                mDisplayName,
                                mLanguageCode,
                                mIsDefaultTrack,
                                mSubtype,
                                mIndex);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("audioTrackId", getAudioTrackId())
                .add("displayName", getDisplayName())
                .add("isDefaultTrack", getIsDefaultAudioTrack())
                .add("trackGroupId", getTrackGroupId())
                .add("languageCode", getLanguageCode())
                .add("subtype", getSubtype())
                .add("index", getIndex())
                .toString();
    }
}
