/*
 * Root of the live tracking JSON. Jackson binds the "avails" array through Builder and ignores
 * unknown properties.
 */
package com.amazon.avod.ads.api.livetracking;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = LiveAdTracking.Builder.class)
public class LiveAdTracking {

    /**
     * Null when the JSON has no avails; the list object is the one passed to the builder, not a
     * copy.
     */
    private final List<Avails> mAvails;

    @Nullable
    public List<Avails> getAvails() {
        return mAvails;
    }

    private LiveAdTracking(final Builder builder) {
        mAvails = builder.mAvails;
    }

    /**
     * Builder for {@link LiveAdTracking}
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        private List<Avails> mAvails;

        /**
         * Null is accepted as is; nothing turns it into an empty list.
         */
        @Nonnull
        public Builder avails(@Nullable final List<Avails> avails) {
            mAvails = avails;
            return this;
        }

        @Nonnull
        public LiveAdTracking build() {
            return new LiveAdTracking(this);
        }
    } //end Builder

}
