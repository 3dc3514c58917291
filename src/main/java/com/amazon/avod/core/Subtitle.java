/*
 * Represents one subtitle track as a value object that can be built from JSON through Jackson or
 * passed between Android components as a Parcelable. The JSON constructor checks its required
 * strings and lowercases the language code. It converts the type, subtype and format strings with
 * lookup, while the parcel path writes those three by name() and restores them with valueOf.
 * equals and hashCode cover all eight fields.
 */
package com.amazon.avod.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.avod.core.subtitle.SubtitleFormat;
import com.amazon.avod.core.subtitle.SubtitleSubtype;
import com.amazon.avod.core.subtitle.SubtitleType;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents subtitle in core Android classes
 */
public class Subtitle implements Parcelable {

    private final String mDisplayName;
    private final String mLanguageCode;
    private final String mURL;
    private final SubtitleType mType;
    private final SubtitleSubtype mSubType;
    private final SubtitleFormat mFormat;
    private final String mTrackGroupId;
    private final boolean mIsForcedNarrative;

    @JsonCreator
    public Subtitle(
            @JsonProperty("displayName") @Nonnull final String displayName,
            @JsonProperty("languageCode") @Nonnull final String languageCode,
            @JsonProperty("url") @Nonnull final String url,
            @JsonProperty("type") @Nonnull final String type,
            @JsonProperty("subType") @Nonnull final String subType,
            @JsonProperty("format") @Nonnull final String format,
            @JsonProperty("trackGroupId") @Nullable final String trackGroupId,
            @JsonProperty("forcedNarrative") final boolean isForcedNarrative) {
        mDisplayName = Preconditions.checkNotNull(displayName, "displayName");
        // Locale.US keeps lowercasing independent of the device locale; "EN-US" becomes "en-us",
        // so tracks differing only in language-code case compare equal.
        mLanguageCode = Preconditions.checkNotNull(languageCode, "languageCode").toLowerCase(Locale.US);
        mURL = Preconditions.checkNotNull(url, "URL");
        mType = SubtitleType.lookup(Preconditions.checkNotNull(type, "type"));
        mSubType = SubtitleSubtype.lookup(Preconditions.checkNotNull(subType, "subtype"));
        mFormat = SubtitleFormat.lookup(Preconditions.checkNotNull(format, "format"));
        mTrackGroupId = trackGroupId;
        mIsForcedNarrative = isForcedNarrative;
    }

    @Nonnull
    public String getDisplayName() {
        return mDisplayName;
    }
    @Nonnull
    public String getLanguageCode() {
        return mLanguageCode;
    }
    @Nonnull
    public String getURL() {
        return mURL;
    }
    @Nullable
    public String getTrackGroupId() {
        return mTrackGroupId;
    }
    public boolean isForcedNarrative() {
        return mIsForcedNarrative;
    }

    public SubtitleType getType() {
        return mType;
    }

    public SubtitleSubtype getSubType() {
        return mSubType;
    }

    public SubtitleFormat getFormat() {
        return mFormat;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("displayName", mDisplayName)
            .add("languageCode", mLanguageCode)
            .add("URL", mURL)
            .add("type", mType)
            .add("subtype", mSubType)
            .add("format", mFormat)
            .add("trackGroupId", mTrackGroupId)
            .add("isForced", mIsForcedNarrative)
            .toString();
    }
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof Subtitle)) {
            return false;
        }

        final Subtitle that = (Subtitle) obj;
        return
            Objects.equal(mDisplayName, that.getDisplayName())
            && Objects.equal(mLanguageCode, that.getLanguageCode())
            && Objects.equal(mURL, that.getURL())
            && Objects.equal(mType, that.getType())
            && Objects.equal(mSubType, that.getSubType())
            && Objects.equal(mFormat, that.getFormat())
            && Objects.equal(mTrackGroupId, that.getTrackGroupId())
            && (mIsForcedNarrative == that.isForcedNarrative());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mDisplayName,
                                mLanguageCode,
                                mURL,
                                mType,
                                mSubType,
                                mFormat,
                                mTrackGroupId,
                                mIsForcedNarrative);
    }

    /**
     * Values are read back by position, so the order here must match the Parcel constructor
     * exactly, and any new field must be added to both.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mDisplayName);
        out.writeString(mLanguageCode);
        out.writeString(mURL);
        // name() gives the constant name, which valueOf expects on the way back; it is not the
        // JSON string that was passed to lookup.
        out.writeString(mType.name());
        out.writeString(mSubType.name());
        out.writeString(mFormat.name());
        // Parcel.writeString accepts null, so a missing track group id round-trips as null.
        out.writeString(mTrackGroupId);
        // The boolean travels as 1 or 0, and only 1 reads back as true.
        out.writeInt(mIsForcedNarrative ? 1 : 0);
    }

    /**
     * Android rebuilds parcelled Subtitles through this static CREATOR field, which every
     * Parcelable class must expose.
     */
    public static final Parcelable.Creator<Subtitle> CREATOR
            = new Parcelable.Creator<Subtitle>() {
        public Subtitle createFromParcel(Parcel in) {
            return new Subtitle(in);
        }

        public Subtitle[] newArray(int size) {
            return new Subtitle[size];
        }
    };

    /**
     * Restores fields in write order and skips the JSON constructor's null checks and lowercasing;
     * the language code written earlier is already lowercase.
     */
    private Subtitle(Parcel in) {
        mDisplayName = in.readString();
        mLanguageCode = in.readString();
        mURL = in.readString();
        mType = SubtitleType.valueOf(in.readString());
        mSubType = SubtitleSubtype.valueOf(in.readString());
        mFormat = SubtitleFormat.valueOf(in.readString());
        mTrackGroupId = in.readString();
        mIsForcedNarrative = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        // Nothing written holds a file descriptor, so no content flags are reported.
        return 0;
    }
}
