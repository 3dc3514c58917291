/*
 * Holds a cuepoint playlist record with metadata, encoded manifest, pause behavior, manifest
 * format and an update time. Jackson builds it from JSON through the annotated constructor and
 * skips unknown properties, and CuepointPlaylistTransformer builds it directly. Metadata and
 * encoded manifest are required; the other values may be absent.
 */
package com.amazon.avod.content.urlvending;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CuepointPlaylistInfo {
    private final CuepointPlaylistMetadataInfo mCuepointPlaylistMetadataInfo;
    private final String mEncodedManifest;
    private final String mPauseBehavior;
    private final CuepointManifestFormat mManifestFormat;
    /**
     * CuepointPlaylistTransformer fills this from System.currentTimeMillis() when it converts a
     * CuepointPlaylist; this class stores the value as given.
     */
    private final long mLastCuepointUpdatedTimeCodeInMs;

    @JsonCreator
    public CuepointPlaylistInfo(@JsonProperty("cuepointPlaylistMetadataInfo") @Nonnull final CuepointPlaylistMetadataInfo cuepointPlaylistMetadataInfo,
                                @JsonProperty("encodedManifest") @Nonnull final String encodedManifest,
                                @JsonProperty("pauseBehavior") @Nullable final String pauseBehavior,
                                @JsonProperty("manifestFormat") @Nullable final CuepointManifestFormat manifestFormat,
                                @JsonProperty("lastCuepointUpdatedTimeCodeInMs") final long lastCuepointUpdatedTimeCodeInMs) {
        // checkNotNull throws NullPointerException naming the field, so input missing either
        // required value fails construction instead of yielding a partial object.
        mCuepointPlaylistMetadataInfo = Preconditions.checkNotNull(cuepointPlaylistMetadataInfo, "cuepointPlaylistMetadataInfo");
        mEncodedManifest = Preconditions.checkNotNull(encodedManifest, "encodedManifest");
        mPauseBehavior = pauseBehavior;
        // May be null, for instance when CuepointManifestFormat.lookup found no match; the
        // transformer returns null when asked to convert such info back.
        mManifestFormat = manifestFormat;
        mLastCuepointUpdatedTimeCodeInMs = lastCuepointUpdatedTimeCodeInMs;
    }

    @Nonnull
    public CuepointPlaylistMetadataInfo getCuepointPlaylistMetadataInfo() {
        return mCuepointPlaylistMetadataInfo;
    }

    @Nonnull
    public String getEncodedManifest() {
        return mEncodedManifest;
    }

    @Nullable
    public String getPauseBehavior() {
        return mPauseBehavior;
    }

    @Nullable
    public CuepointManifestFormat getManifestFormat() { return mManifestFormat; }

    public long getLastCuepointUpdatedTimeCodeInMs() { return mLastCuepointUpdatedTimeCodeInMs; }

    @Override
    public String toString() {
        // The metadata is non-null by the constructor check, so its toString call cannot throw
        // here; the full encoded manifest is included, so the output grows with its size.
        return MoreObjects.toStringHelper(this)
                .add("cuepointPlaylistMetadata", getCuepointPlaylistMetadataInfo().toString())
                .add("encodedManifest", getEncodedManifest())
                .add("pauseBehavior", getPauseBehavior())
                .add("manifestFormat", getManifestFormat())
                .add("lastCuepointUpdatedTimeCodeInMs", getLastCuepointUpdatedTimeCodeInMs())
                .toString();
    }
}
