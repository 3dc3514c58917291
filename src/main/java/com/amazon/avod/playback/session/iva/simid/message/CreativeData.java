package com.amazon.avod.playback.session.iva.simid.message;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A data type from the SIMID spec.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CreativeData {
    @JsonProperty("adParameters")
    private final String mAdParameters;

    @JsonProperty("clickThruUri")
    private final String mClickThruUri;

    /**
     * @param adParameters The ad parameters content from the VAST response.
     * @param clickThruUri The optional click-through URI.
     */
    public CreativeData(@Nonnull final String adParameters, @Nullable final String clickThruUri) {
        // adParameters is required and rejected when null. clickThruUri may be null, and NON_NULL
        // inclusion then leaves it out of the JSON entirely.
        mAdParameters = Preconditions.checkNotNull(adParameters, "adParameters");
        mClickThruUri = clickThruUri;
    }

    @Nonnull
    public String getAdParameters() {
        return mAdParameters;
    }
}
