/*
 * Immutable value holding a list of per-client settings, default settings, metadata and an
 * optional two-level map of strings, put together from a Builder with public fields. Construction
 * requires the list, the defaults and the metadata and rejects null for them, while the map may be
 * missing; equals and hashCode both cover all four fields.
 */
package com.amazon.atv.parentalcontrols;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Response object for the GetIntlParentalControlsSettings API.
 */
public class GetIntlParentalControlsSettingsResponse {

    public final ImmutableList<IntlClientParentalControlsSettings> clientSettings;

    /**
     * Outer string keys lead to inner string-to-string maps; absent when the builder left the map
     * null.
     */
    public final Optional<ImmutableMap<String, ImmutableMap<String, String>>> countrySpecificFeatures;

    public final DefaultIntlParentalControlsSettings defaultSettings;

    public final IntlParentalControlsSettingsMetadata metadata;

    private GetIntlParentalControlsSettingsResponse(@Nonnull final Builder builder) {
        // If clientSettings was never set, build() throws a NullPointerException with this
        // message. The same holds for defaultSettings and metadata below, but not for
        // countrySpecificFeatures.
        this.clientSettings = Preconditions.checkNotNull(builder.clientSettings, "Unexpected null field: clientSettings");
        this.countrySpecificFeatures = Optional.fromNullable(builder.countrySpecificFeatures);
        this.defaultSettings = Preconditions.checkNotNull(builder.defaultSettings, "Unexpected null field: defaultSettings");
        this.metadata = Preconditions.checkNotNull(builder.metadata, "Unexpected null field: metadata");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(@Nullable final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GetIntlParentalControlsSettingsResponse)) {
            return false;
        }
        final GetIntlParentalControlsSettingsResponse otherTyped = (GetIntlParentalControlsSettingsResponse) other;
        // All four fields take part here, matching hashCode below, so equal responses hash alike.
        return Objects.equal(this.clientSettings, otherTyped.clientSettings)
                && Objects.equal(this.countrySpecificFeatures, otherTyped.countrySpecificFeatures)
                && Objects.equal(this.defaultSettings, otherTyped.defaultSettings)
                && Objects.equal(this.metadata, otherTyped.metadata);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(clientSettings, countrySpecificFeatures, defaultSettings, metadata);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("clientSettings", clientSettings)
                .add("countrySpecificFeatures", countrySpecificFeatures)
                .add("defaultSettings", defaultSettings)
                .add("metadata", metadata)
                .toString();
    }

    /**
     * Builder for GetIntlParentalControlsSettingsResponse.
     */
    public static class Builder {
        /**
         * Three of these builder fields must be set before build(); only countrySpecificFeatures
         * may stay null.
         */
        public ImmutableList<IntlClientParentalControlsSettings> clientSettings;

        public ImmutableMap<String, ImmutableMap<String, String>> countrySpecificFeatures;

        public DefaultIntlParentalControlsSettings defaultSettings;

        public IntlParentalControlsSettingsMetadata metadata;

        /**
         * @return a newly constructed GetIntlParentalControlsSettingsResponse object
         */
        @Nonnull
        public GetIntlParentalControlsSettingsResponse build() {
            return new GetIntlParentalControlsSettingsResponse(this);
        }
    }
}
