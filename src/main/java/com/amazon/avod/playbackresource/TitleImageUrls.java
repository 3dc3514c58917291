package com.amazon.avod.playbackresource;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.io.Serializable;
import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** TitleImageUrls encapsulates information on Title Image related URLs returned from PRS request. */
@JsonDeserialize(builder = TitleImageUrls.Builder.class)
public class TitleImageUrls implements Parcelable, Serializable {

    /** Image URL Type */
    public enum ImageUrlType implements MetricParameter {
        TITLE,
        HERO,
        SEASON_HERO;

        @Nullable
        public static ImageUrlType lookup(@Nullable final String nameOrNull) {
            for (final ImageUrlType type : values()) {
                if (type.name().equals(nameOrNull)) {
                    return type;
                }
            }
            return null;
        }

        @Nonnull
        @Override
        public String toReportableString() {
            return name();
        }
    }

    @Nonnull
    private final ImmutableMap<ImageUrlType, String> mImageUrls;

    TitleImageUrls(@Nonnull final ImmutableMap<ImageUrlType, String> imageUrls) {
        mImageUrls = Preconditions.checkNotNull(imageUrls, "imageUrls");
    }

    /**
     * A convenience mechanism for retrieving an optional image URL for a specific URL type.
     *
     * @param imageUrlType {@link ImageUrlType} for which the corresponding image URL should be retrieved.
     * @return An optional image URL for the given image URL type.
     */
    @Nonnull
    public Optional<String> get(@Nonnull final ImageUrlType imageUrlType) {
        // Types with no URL return absent. Empty URLs are never stored, so a present value is
        // non-empty.
        return Optional.fromNullable(mImageUrls.get(Preconditions.checkNotNull(imageUrlType, "imageUrlType")));
    }

    @Override
    public boolean equals(@Nullable final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof TitleImageUrls)) {
            return false;
        }
        final TitleImageUrls that = (TitleImageUrls)object;
        // Equality depends only on the map contents.
        return Objects.equal(mImageUrls, that.mImageUrls);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mImageUrls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@Nonnull final Parcel out, final int flags) {
        // Enum keys are written through Parcel's generic value path, so reading them back needs
        // this class's loader.
        out.writeMap(mImageUrls);
    }

    private static class ParcelableCreator implements Parcelable.Creator<TitleImageUrls> {
        @Override
        @Nonnull
        public TitleImageUrls createFromParcel(@Nonnull final Parcel in) {
            // Reading with a loader that cannot see ImageUrlType fails to restore the keys.
            final HashMap<ImageUrlType, String> imageUrlsMap = in.readHashMap(TitleImageUrls.class.getClassLoader());
            // copyOf rejects null keys or values with NullPointerException.
            return new TitleImageUrls(ImmutableMap.copyOf(imageUrlsMap));
        }

        @Override
        public TitleImageUrls[] newArray(final int size) {
            return new TitleImageUrls[size];
        }
    }

    public static final Parcelable.Creator<TitleImageUrls> CREATOR = new ParcelableCreator();

    /** Builder class for {@link TitleImageUrls} */
    @JsonPOJOBuilder
    public static class Builder {

        /**
         * Duplicate keys make build() throw IllegalArgumentException. Adding the same type twice,
         * even with the same URL, fails at build time.
         */
        private final ImmutableMap.Builder<ImageUrlType, String> mImageUrls = new ImmutableMap.Builder<ImageUrlType, String>();

        /**
         * This method provides ability to add Image URL based on enum {@link ImageUrlType}. Null or empty URLs are
         * ignored.
         *
         * @param imageUrlType {@link ImageUrlType} in exhaustive enumeration format
         * @param imageUrl The image URL to be added
         * @return the instance of builder
         */
        @Nonnull
        public Builder addImageUrl(@Nonnull final ImageUrlType imageUrlType, @Nullable final String imageUrl) {
            Preconditions.checkNotNull(imageUrlType, "imageUrlType");
            // Null and empty URLs are dropped, so get() never returns an empty string.
            if (!Strings.isNullOrEmpty(imageUrl)) {
                mImageUrls.put(imageUrlType, imageUrl);
            }
            return this;
        }

        /**
         * This method provides ability to add Image URL based on String mapped onto {@link ImageUrlType}. All unmapped
         * enums would be ignored.
         *
         * @see ImageUrlType
         *
         * @param key Image URL key in String format
         * @param imageUrl The image URL to be added
         * @return the instance of builder
         */
        @JsonAnySetter
        @Nonnull
        public Builder addImageUrl(@Nonnull final String key, @Nullable final String imageUrl) {
            // Jackson routes every unrecognized JSON property here. Keys that match no
            // ImageUrlType are ignored rather than failing deserialization.
            final ImageUrlType imageUrlType = ImageUrlType.lookup(key);
            if (imageUrlType == null) {
                return this;
            } else {
                return addImageUrl(imageUrlType, imageUrl);
            }
        }

        /**
         * This method  returns the wrapped object.
         *
         * @return {@link TitleImageUrls}
         */
        @Nonnull
        public TitleImageUrls build() {
            return new TitleImageUrls(mImageUrls.build());
        }
    }
}
