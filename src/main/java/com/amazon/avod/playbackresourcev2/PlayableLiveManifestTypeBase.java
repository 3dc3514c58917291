/*
 * Shared base for each live manifest type entry, each of which holds DAI settings and embedded
 * trickplay settings. Jackson annotations on the fields, constructor parameters and getters map
 * these to the JSON keys "daiSettings" and "embeddedTrickplaySettings". Required strings are
 * checked for null both at construction and in the setters; supportedDaiFeatures and its
 * supportsEmbeddedTrickplay value may be null. Copy constructors build new settings objects at
 * every level, so changing a copy through its setters leaves the source unchanged. The getters,
 * however, return the held objects themselves.
 */
package com.amazon.avod.playbackresourcev2;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class PlayableLiveManifestTypeBase {
    @JsonProperty("daiSettings")
    private final DaiSettings mDaiSettings;
    @JsonProperty("embeddedTrickplaySettings")
    private final EmbeddedTrickplaySettings mEmbeddedTrickplaySettings;

    /**
     * Both settings are required; a null argument throws NullPointerException with the parameter
     * name as the message.
     */
    PlayableLiveManifestTypeBase(@JsonProperty("daiSettings") @Nonnull final DaiSettings daiSettings,
                        @JsonProperty("embeddedTrickplaySettings") @Nonnull final EmbeddedTrickplaySettings embeddedTrickplaySettings) {
        mDaiSettings = Preconditions.checkNotNull(daiSettings, "daiSettings");
        mEmbeddedTrickplaySettings = Preconditions.checkNotNull(embeddedTrickplaySettings, "embeddedTrickplaySettings");
    }

    /**
     * Builds fresh DaiSettings and EmbeddedTrickplaySettings from lm, so the two instances share
     * no mutable settings objects.
     */
    PlayableLiveManifestTypeBase(@Nonnull final PlayableLiveManifestTypeBase lm) {
        this(new DaiSettings(lm.getDaiSettings()),
             new EmbeddedTrickplaySettings(lm.getEmbeddedTrickplaySettings()));
    }

    @Nonnull
    @JsonProperty("daiSettings")
    public DaiSettings getDaiSettings() {
        // Returns the held object, not a copy, so calling setters on the result changes this
        // entry; PlayableLiveManifestTypes relies on this to update entries in place.
        return mDaiSettings;
    }

    @Nonnull
    @JsonProperty("embeddedTrickplaySettings")
    public EmbeddedTrickplaySettings getEmbeddedTrickplaySettings() {
        return mEmbeddedTrickplaySettings;
    }

    /**
     * Mutable DAI settings: supportsDai is required, and the supported features object is
     * optional.
     */
    public static class DaiSettings {
        @JsonProperty("supportsDai")
        private String mSupportsDai;

        @JsonProperty("supportedDaiFeatures")
        private SupportedDaiFeatures mSupportedDaiFeatures;

        DaiSettings(@JsonProperty("supportsDai") @Nonnull final String supportsDai,
                    @JsonProperty("supportedDaiFeatures") @Nullable final SupportedDaiFeatures supportedDaiFeatures) {
            mSupportsDai = Preconditions.checkNotNull(supportsDai, "supportsDai");
            mSupportedDaiFeatures = supportedDaiFeatures;
        }

        /**
         * Copies the supportsDai string and makes a new SupportedDaiFeatures when one exists; a
         * null features object stays null.
         */
        DaiSettings(@Nonnull final DaiSettings daiSettings) {
            this(daiSettings.getSupportsDai(), daiSettings.getSupportedDaiFeatures() != null
                    ? new SupportedDaiFeatures(daiSettings.getSupportedDaiFeatures()) : null);
        }

        @Nonnull
        @JsonProperty("supportsDai")
        public String getSupportsDai() {
            return mSupportsDai;
        }

        public void setSupportsDai(@Nonnull final String supportsDai) {
            mSupportsDai = Preconditions.checkNotNull(supportsDai, "supportsDai");
        }

        /**
         * With NON_EMPTY, a null features object is left out of the serialized JSON instead of
         * being written as null.
         */
        @Nullable
        @JsonInclude(JsonInclude.Include.NON_EMPTY)
        @JsonProperty("supportedDaiFeatures")
        public SupportedDaiFeatures getSupportedDaiFeatures() {
            return mSupportedDaiFeatures;
        }

        public void setSupportedDaiFeatures(@Nullable final SupportedDaiFeatures supportedDaiFeatures) {
            mSupportedDaiFeatures = supportedDaiFeatures;
        }

        /**
         * Optional nested feature flags. Every value here may be null, so neither the constructor
         * nor the setter checks anything.
         */
        public static class SupportedDaiFeatures {
            @JsonProperty("supportsEmbeddedTrickplay")
            private String mSupportsEmbeddedTrickplay;

            SupportedDaiFeatures(@JsonProperty("supportsEmbeddedTrickplay") @Nullable final String supportsEmbeddedTrickplay) {
                mSupportsEmbeddedTrickplay = supportsEmbeddedTrickplay;
            }

            SupportedDaiFeatures(@Nonnull final SupportedDaiFeatures supportedDaiFeatures) {
                this(supportedDaiFeatures.getSupportsEmbeddedTrickplay());
            }

            @Nullable
            @JsonProperty("supportsEmbeddedTrickplay")
            public String getSupportsEmbeddedTrickplay() {
                return mSupportsEmbeddedTrickplay;
            }

            public void setSupportsEmbeddedTrickplay(@Nullable final String supportsEmbeddedTrickplay) {
                mSupportsEmbeddedTrickplay = supportsEmbeddedTrickplay;
            }
        }
    }

    /**
     * Holds one required trickplay flag; the constructor and the setter both reject null.
     */
    public static class EmbeddedTrickplaySettings {
        @JsonProperty("supportsEmbeddedTrickplay")
        private String mSupportsEmbeddedTrickplay;

        EmbeddedTrickplaySettings(@JsonProperty("supportsEmbeddedTrickplay") @Nonnull final String supportsEmbeddedTrickplay) {
            mSupportsEmbeddedTrickplay = Preconditions.checkNotNull(supportsEmbeddedTrickplay, "supportsEmbeddedTrickplay");
        }

        EmbeddedTrickplaySettings(@Nonnull final EmbeddedTrickplaySettings embeddedTrickplaySettings) {
            this(embeddedTrickplaySettings.getSupportsEmbeddedTrickplay());
        }

        @Nonnull
        @JsonProperty("supportsEmbeddedTrickplay")
        public String getSupportsEmbeddedTrickplay() {
            return mSupportsEmbeddedTrickplay;
        }

        public void setSupportsEmbeddedTrickplay(@Nonnull final String supportsEmbeddedTrickplay) {
            mSupportsEmbeddedTrickplay = Preconditions.checkNotNull(supportsEmbeddedTrickplay, "supportsEmbeddedTrickplay");
        }
    }
}
