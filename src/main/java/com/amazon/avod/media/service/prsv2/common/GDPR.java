/*
 * Immutable value that Jackson serializes through its getters, whose @JsonProperty names set the
 * JSON keys. The outer object writes "enabled" and "consentMap", and the nested ConsentMap writes
 * its two strings as gdprConsentAvl and gdprConsentGvl.
 */
package com.amazon.avod.media.service.prsv2.common;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

/**
 * The GDPR part of a playback resources request: whether GDPR applies to the device, and the
 * consent strings. enabled is always present; consentMap is null when neither consent string
 * exists.
 */
public class GDPR {
    private final boolean mIsEnabled;
    /**
     * Stored as given; a null here means the request carries no consent strings at all.
     */
    private final ConsentMap mConsentMap;

    public GDPR(final boolean isEnabled, @Nullable final ConsentMap consentMap) {
        mIsEnabled = isEnabled;
        mConsentMap = consentMap;
    }

    @JsonProperty("enabled")
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @JsonProperty("consentMap")
    @Nullable
    public ConsentMap getConsentMap() {
        return mConsentMap;
    }

    /**
     * The AVL and GVL consent strings; either may be null.
     */
    public static class ConsentMap {
        private final String mAVL;
        private final String mGVL;

        /**
         * Neither argument is validated, so a null for one string leaves the other usable on its
         * own.
         */
        public ConsentMap(@Nullable final String AVL, @Nullable final String GVL) {
            mAVL = AVL;
            mGVL = GVL;
        }

        @JsonProperty("gdprConsentAvl")
        @Nullable
        public String getAVL() {
            return mAVL;
        }

        @JsonProperty("gdprConsentGvl")
        @Nullable
        public String getGVL() {
            return mGVL;
        }
    }
}
