/*
 * Immutable pair of call-to-action texts for an IVA v3 action: a CTA text and a button text.
 * Construction goes only through Builder. Jackson also uses Builder to read JSON, matching
 * "ctaText" and "ctaButtonText" to the builder methods of the same name and then calling build().
 * Both texts are required and must be non-empty.
 */
package com.amazon.avod.ads.parser.vast.iva.v3;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;

/**
 * Class that represents a UI specified in the IVA protocol v3.
 */
@JsonDeserialize(builder = IvaLiveAdUi.Builder.class)
public class IvaLiveAdUi {

    private String mCtaText;
    private String mCtaButtonText;

    /**
     * Private, so every instance has passed the checks in build().
     */
    private IvaLiveAdUi() {
        // use builder.
    }

    public String getCtaText() {
        return mCtaText;
    }

    public String getCtaButtonText() {
        return mCtaButtonText;
    }

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("mCtaText", mCtaText)
                .add("mCtaButtonText", mCtaButtonText)
                .toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final IvaLiveAdUi that = (IvaLiveAdUi) o;
        // Value equality over both texts, consistent with the hashCode below.
        return Objects.equal(getCtaText(), that.getCtaText()) &&
                Objects.equal(getCtaButtonText(), that.getCtaButtonText());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(getCtaText(), getCtaButtonText());
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonPOJOBuilder(withPrefix = "")
    public static class Builder {

        private String mCtaText;
        private String mCtaButtonText;

        /**
         * Each setter rejects null or empty text at once with IllegalArgumentException. Unknown
         * JSON properties are ignored, as set by the annotation on the builder.
         */
        public Builder ctaText(@Nonnull final String ctaText) {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(ctaText), "ctaText can't be empty");

            mCtaText = ctaText;
            return this;
        }

        public Builder ctaButtonText(@Nonnull final String ctaButtonText) {
           Preconditions.checkArgument(!Strings.isNullOrEmpty(ctaButtonText), "ctaButtonText can't be empty");

           mCtaButtonText = ctaButtonText;
           return this;
        }

        /**
         * Both fields are checked again because a setter may never have been called. For example,
         * a builder given only ctaText("Buy") throws here on mCtaButtonText.
         */
        public IvaLiveAdUi build() {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(mCtaText), "mCtaText can't be empty");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(mCtaButtonText), "mCtaButtonText can't be empty");

            final IvaLiveAdUi ivaLiveAdUi = new IvaLiveAdUi();
            ivaLiveAdUi.mCtaText = mCtaText;
            ivaLiveAdUi.mCtaButtonText = mCtaButtonText;

            return ivaLiveAdUi;
        }
    }
}
