/*
 * Holds one beacon URL string, which Jackson fills through Builder's url() method; url() rejects
 * null.
 */
package com.amazon.avod.ads.api.livetracking;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = BeaconUrls.Builder.class)
public class BeaconUrls {

    /**
     * Null if the builder's url() was never called, for example when the JSON has no "url"
     * property.
     */
    private String mUrl;

    @Nonnull
    public String getUrl() {
        return mUrl;
    }

    private BeaconUrls(final Builder builder) {
        mUrl = builder.mUrl;
    }

    /**
     * Builder for {@link BeaconUrls}
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        private String mUrl;

        /**
         * Throws NullPointerException with message "url" for a null argument.
         */
        public Builder url(@Nonnull final String url) {
            mUrl = Preconditions.checkNotNull(url, "url");
            return this;
        }

        public BeaconUrls build() {
            return new BeaconUrls(this);
        }
    } //end Builder

}
