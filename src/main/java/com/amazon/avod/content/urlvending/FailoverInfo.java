/*
 * Immutable pair that Jackson builds from the urlSetId and failoverMode properties and writes back
 * under the same names. FailoverManager reads the id to find the next url set and the mode to
 * decide whether the switch is seamless.
 */
package com.amazon.avod.content.urlvending;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Where a url set fails over to for one {@link FailoverType}: the url set id to use and the {@link FailoverMode}.
 */
public class FailoverInfo {

    private final String mUrlSetId;
    private final FailoverMode mFailoverMode;

    @JsonCreator
    public FailoverInfo(@JsonProperty("urlSetId") @Nullable final String urlSetId,
            @JsonProperty("failoverMode") @Nonnull final FailoverMode failoverMode) {
        // Neither value is checked here; with a null id, FailoverManager finds no content url for
        // the target.
        mUrlSetId = urlSetId;
        mFailoverMode = failoverMode;
    }

    @JsonProperty("urlSetId")
    @Nullable
    public String getUrlSetId() {
        return mUrlSetId;
    }

    @JsonProperty("failoverMode")
    @Nonnull
    public FailoverMode getFailoverMode() {
        return mFailoverMode;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("urlSetId", mUrlSetId)
                .add("failoverMode", mFailoverMode)
                .toString();
    }
}
