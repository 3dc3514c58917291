/*
 * Holds the metadata part of an ASP ad model, a version string and a list of extensions, as
 * Jackson reads them from JSON. Both may be null when the key is missing, and keys other than
 * these two are ignored. equals and hashCode use both fields, so two models match exactly when
 * their versions and their extension lists match.
 */
package com.amazon.avod.ads.api.live;

import com.amazon.avod.ads.api.livetracking.Extension;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * The metadata part of an ASP ad data model: its format version and its extensions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AspMetadataModel {
    private final String mVersion;
    private final List<Extension> mExtensions;

    /**
     * Jackson calls this with each JSON property, or null when the property is absent; no value is
     * checked.
     */
    @JsonCreator
    public AspMetadataModel(@JsonProperty("version") @Nullable final String version,
                            @JsonProperty("extensions") @Nullable final List<Extension> extensions) {
        mVersion = version;
        // The list reference is stored as it arrives, and getExtensions returns that same
        // reference.
        mExtensions = extensions;
    }

    @JsonProperty("version")
    @Nullable
    public String getVersion() {
        return mVersion;
    }

    @JsonProperty("extensions")
    @Nullable
    public List<Extension> getExtensions() {
        return mExtensions;
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AspMetadataModel)) {
            return false;
        }
        final AspMetadataModel otherModel = (AspMetadataModel) other;
        // Lists match when they have equal elements in the same order, so the result depends on
        // Extension.equals. Two null versions count as equal.
        return Objects.equals(mVersion, otherModel.mVersion) && Objects.equals(mExtensions, otherModel.mExtensions);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mVersion, mExtensions);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("version", mVersion)
                .add("extensions", mExtensions)
                .toString();
    }
}
