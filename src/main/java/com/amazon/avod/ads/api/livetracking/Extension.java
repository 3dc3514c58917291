/*
 * A type and content string pair. Jackson fills it through Builder, or code builds it with
 * builder(). Unknown JSON properties are ignored. The setters reject null, but build does not
 * check that both were set. equals and hashCode compare type and content together.
 */
package com.amazon.avod.ads.api.livetracking;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.base.Preconditions;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * An Extension is an arbitrary piece of information being delivered to the device as part of the ASP [[LiveAdMetadata]].
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonDeserialize(builder = Extension.Builder.class)
public class Extension {
    // MUST be immutable only
    private final String mType;
    private final String mContent;

    /**
     * Copies whatever the builder holds, so a field stays null when its setter was never called.
     */
    public Extension(@Nonnull final Extension.Builder builder) {
        Preconditions.checkNotNull(builder, "builder");

        mType = builder.mType;
        mContent = builder.mContent;
    }

    @Nonnull
    public String getType() {
        return mType;
    }

    @Nonnull
    public String getContent() {
        return mContent;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Uses instanceof, so subclasses may compare equal; Objects.equals treats null fields as equal
     * to each other.
     */
    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof Extension)) {
            return false;
        }

        final Extension otherExtension = (Extension) other;
        return Objects.equals(this.getType(), otherExtension.getType())
                && Objects.equals(this.getContent(), otherExtension.getContent());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getType(), getContent());
    }

    /**
     * For building an Extension
     */
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {
        private String mType;
        private String mContent;

        /**
         * Throws NullPointerException with message "type" on null; content() behaves the same way
         * with "content".
         */
        public Builder type(@Nonnull final String type) {
            mType = Preconditions.checkNotNull(type, "type");
            return this;
        }

        public Builder content(@Nonnull final String content) {
            mContent = Preconditions.checkNotNull(content, "content");
            return this;
        }

        /**
         * Performs no presence check on type or content.
         */
        public Extension build() {
            // Create Extension with type and content
            return new Extension(this);
        }
    }
}
