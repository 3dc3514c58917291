package com.amazon.avod.media.playback;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines any extra option parameters which need to supplied when playing a {@link VideoSpecification}.
 */
public class VideoOptions  {
    private final String mOfferType;
    private final Map<String, String> mSessionContext;
    private final UUID mClientId;

    private VideoOptions(@Nullable final String offerType,
                         @Nonnull final Map<String, String> sessionContext,
                         @Nullable final UUID clientId) {
        mOfferType = offerType;
        // The map is kept as given, not copied, so later changes to it by the caller show through
        // getSessionContext, equals and hashCode.
        mSessionContext = Preconditions.checkNotNull(sessionContext, "sessionContext");
        mClientId = clientId;
    }

    /**
     * Gets a specific offer type to use or {@code null} if the default should be used.
     * 
     * @return Could be {@code null}.
     */
    @Nullable
    public String getOfferType() {
        return mOfferType;
    }
    
    /**
     * Gets the Client ID associated with this playback.
     * 
     * @return Could be {@code null}.
     */
    @Nullable
    public UUID getClientId() {
        return mClientId;
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(getClass());
        helper.add("mOfferType", mOfferType);
        helper.add("mSessionContext", mSessionContext);
        helper.add("mClientId", mClientId);
        return helper.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof VideoOptions)) {
            return false;
        }
        // Reached only after the type check, so an identical instance skips the field comparison.
        if (this == obj) {
            return true;
        }
        final VideoOptions other = (VideoOptions) obj;
        return Objects.equal(mOfferType, other.mOfferType) &&
               Objects.equal(mSessionContext, other.mSessionContext) &&
               Objects.equal(mClientId, other.mClientId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mOfferType, mSessionContext, mClientId);
    }

    /**
     * Returns a default set of {@link VideoOptions}.
     *
     * @return The default options.
     */
    @Nonnull
    public static VideoOptions newDefaultOptions() {
        // No offer type, an empty session context and no client id.
        return newBuilder().build();
    }

    /**
     * Creates a new empty mutable builder for constructing a {@link VideoOptions}.
     * The caller can add information to this builder and then invoke
     * {@link Builder#build()} to generate the final result.
     *
     * @return A new mutable builder to add information to.
     */
    @Nonnull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Gets the mapping of key-value pairs to additional metadata to be added to the watch session.
     *
     * @return The watch session context.
     */
    @Nonnull
    public Map<String, String> getSessionContext() {
        return mSessionContext;
    }

    /**
     * Builder to generate a {@link VideoOptions}.
     */
    public static final class Builder {
        private String mOfferType = null;
        /**
         * Defaults to an empty map that cannot be modified, so default options never carry a null
         * context.
         */
        private Map<String, String> mSessionContext = Collections.emptyMap();
        private UUID mClientId = null;

        private Builder() {
        }

        /**
         * Sets the offer type from the given ad treatment.
         *
         * @param adTreatment Specific ad treatment to be used; may not be {@code null} or empty.
         * @return A builder to allow method chaining.
         */
        @Nonnull
        public Builder setAdTreatment(@Nonnull final String adTreatment) {
            // emptyToNull turns "" into null, so both null and empty input fail with a
            // NullPointerException here. The ad treatment is stored as the offer type.
            mOfferType = Preconditions.checkNotNull(Strings.emptyToNull(adTreatment), "offerType");
            return this;
        }

        /**
         * @param sessionContext A mapping of key-value pairs to additional metadata to be added to the watch session.
         * @return A builder to allow method chaining.
         */
        @Nonnull
        public Builder setSessionContext(@Nonnull final Map<String, String> sessionContext) {
            mSessionContext = Preconditions.checkNotNull(sessionContext, "sessionContext");
            return this;
        }

        /**
         * @param clientId The Client ID associated with this playback.
         * @return A builder to allow method chaining.
         */
        @Nonnull
        public Builder setClientId(@Nullable final UUID clientId) {
            // Null is accepted and clears any client id set earlier.
            mClientId = clientId;
            return this;
        }

        /**
         * @return The constructed {@link VideoOptions}.
         */
        @Nonnull
        public VideoOptions build() {
            return new VideoOptions(mOfferType, mSessionContext, mClientId);
        }
    }
}
