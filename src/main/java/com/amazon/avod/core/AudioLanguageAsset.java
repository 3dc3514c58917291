/*
 * Holds the fixed description of one audio track: language code, audio format, track id, display
 * name, track type and whether it is the original language. Instances are built only through
 * newBuilder, whose build passes each field to a constructor that rejects nulls. Instances can be
 * passed between Android components as a Parcel, and equality and hashing compare all six fields.
 */
package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.avod.media.AudioFormat;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Immutable description of a single audio track asset.
 */
public class AudioLanguageAsset implements Parcelable, Serializable {

    /**
     * Set once in a constructor and never reassigned, so an instance cannot change after it is
     * built.
     */
    private final String mLanguageCode;
    private final AudioFormat mAudioFormat;
    private final String mTrackId;
    private final String mDisplayName;
    private final String mTrackType;
    private final boolean mIsOriginalLanguage;

    /**
     * Every reference field must be non-null; a Builder missing any setter call makes build throw
     * a NullPointerException whose message names the missing field.
     */
    private AudioLanguageAsset(@Nonnull final String languageCode,
                               @Nonnull final AudioFormat audioFormat,
                               @Nonnull final String audioTrackId,
                               @Nonnull final String displayName,
                               @Nonnull final String trackType,
                               final boolean isOriginalLanguage) {
        mLanguageCode = Preconditions.checkNotNull(languageCode, "languageCode");
        mAudioFormat = Preconditions.checkNotNull(audioFormat, "audioFormat");
        mTrackId = Preconditions.checkNotNull(audioTrackId, "audioTrackId");
        mDisplayName = Preconditions.checkNotNull(displayName, "displayName");
        mTrackType = Preconditions.checkNotNull(trackType, "trackType");
        mIsOriginalLanguage = isOriginalLanguage;
    }

    @Nonnull
    public String getLanguageCode() {
        return mLanguageCode;
    }

    @Nonnull
    public AudioFormat getAudioFormat() {
        return mAudioFormat;
    }

    @Nonnull
    public String getTrackId() {
        return mTrackId;
    }

    /**
     * Retrieves a human readable language string.
     */
    @Nonnull
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Retrieves a machine readable track type string.
     */
    @Nonnull
    public String getTrackType() {
        return mTrackType;
    }

    public boolean isOriginalLanguage() {
        return mIsOriginalLanguage;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mLanguageCode);
        // The enum travels as its name and is turned back into an AudioFormat by
        // AudioFormat.fromString when the parcel is read.
        dest.writeString(mAudioFormat.name());
        dest.writeString(mTrackId);
        dest.writeString(mDisplayName);
        dest.writeString(mTrackType);
        // The boolean is written as 1 or 0 and read back as "== 1"; these writes must stay in the
        // same order as the reads in the Parcel constructor.
        dest.writeInt(mIsOriginalLanguage ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // Zero states that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        // The track id is labelled "assetKey" in this output.
        return MoreObjects.toStringHelper(this)
            .add("trackType", mTrackType)
            .add("displayName", mDisplayName)
            .add("languageCode", mLanguageCode)
            .add("audioFormat", mAudioFormat.name())
            .add("assetKey", mTrackId)
            .add("isOriginalLanguage", mIsOriginalLanguage)
            .toString();
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof AudioLanguageAsset)) {
            return false;
        }

        final AudioLanguageAsset audioLanguageAsset = (AudioLanguageAsset) object;

        // Compares the same six fields that hashCode hashes, so equal assets always have equal
        // hash codes; adding a field means updating both methods.
        return Objects.equal(mTrackType, audioLanguageAsset.mTrackType)
                && Objects.equal(mDisplayName, audioLanguageAsset.mDisplayName)
                && Objects.equal(mLanguageCode, audioLanguageAsset.mLanguageCode)
                && Objects.equal(mAudioFormat, audioLanguageAsset.mAudioFormat)
                && Objects.equal(mTrackId, audioLanguageAsset.mTrackId)
                && Objects.equal(mIsOriginalLanguage, audioLanguageAsset.mIsOriginalLanguage);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mTrackType, mDisplayName, mLanguageCode, mAudioFormat, mTrackId, mIsOriginalLanguage);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them and skips the null checks of
     * the other constructor.
     */
    private AudioLanguageAsset(final Parcel source) {
        mLanguageCode = source.readString();
        mAudioFormat = AudioFormat.fromString(source.readString());
        mTrackId = source.readString();
        mDisplayName = source.readString();
        mTrackType = source.readString();
        mIsOriginalLanguage = source.readInt() == 1;
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<AudioLanguageAsset> CREATOR = new Parcelable.Creator<AudioLanguageAsset>() {
        @Override
        public AudioLanguageAsset createFromParcel(final Parcel source) {
            return new AudioLanguageAsset(source);
        }

        @Override
        public AudioLanguageAsset[] newArray(final int size) {
            return new AudioLanguageAsset[size];
        }
    };

    public static class Builder {
        private String mLanguageCode;
        private AudioFormat mAudioFormat;
        private String mTrackId;
        private String mDisplayName;
        private String mTrackType;
        /**
         * An asset is marked as not being the original language unless setIsOriginalLanguage(true)
         * is called.
         */
        private boolean mIsOriginalLanguage = false;

        private Builder() { }

        @Nonnull
        public Builder setLanguageCode(final String languageCode) {
            mLanguageCode = languageCode;
            return this;
        }

        @Nonnull
        public Builder setAudioFormat(final AudioFormat audioFormat) {
            mAudioFormat = audioFormat;
            return this;
        }

        @Nonnull
        public Builder setTrackId(final String trackKey) {
            mTrackId = trackKey;
            return this;
        }

        @Nonnull
        public Builder setDisplayName(final String displayName) {
            mDisplayName = displayName;
            return this;
        }

        @Nonnull
        public Builder setTrackType(final String trackType) {
            mTrackType = trackType;
            return this;
        }

        @Nonnull
        public Builder setIsOriginalLanguage(final boolean isOriginalLanguage) {
            mIsOriginalLanguage = isOriginalLanguage;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new asset from the values set so far.
         */
        public AudioLanguageAsset build() {
            return new AudioLanguageAsset(mLanguageCode, mAudioFormat, mTrackId, mDisplayName, mTrackType, mIsOriginalLanguage);
        }
    }

    /**
     * The only way to get a Builder, since its constructor is private.
     */
    public static Builder newBuilder() {
        return new Builder();
    }
}
