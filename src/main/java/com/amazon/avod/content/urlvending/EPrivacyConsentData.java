/*
 * Immutable value holding a GDPR flag and two optional consent strings. Equality, hashing and the
 * string form are all defined over those same three fields, so two instances built from equal
 * values are interchangeable as map keys or in comparisons.
 */
package com.amazon.avod.content.urlvending;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The customer's ePrivacy (GDPR) consent sent with playback resource requests: whether GDPR applies and the
 * consent strings for the global and the additional vendor lists.
 */
public class EPrivacyConsentData {

    /**
     * No GDPR and no consent strings; used when a video specification carries no consent.
     */
    @Nonnull
    public static final EPrivacyConsentData EMPTY = new EPrivacyConsentData(false, null, null);

    private final boolean mIsGDPREnabled;
    private final String mEPrivacyConsentGVL;
    private final String mEPrivacyConsentAVL;

    public EPrivacyConsentData(final boolean isGDPREnabled, @Nullable final String ePrivacyConsentGVL,
            @Nullable final String ePrivacyConsentAVL) {
        mIsGDPREnabled = isGDPREnabled;
        mEPrivacyConsentGVL = ePrivacyConsentGVL;
        mEPrivacyConsentAVL = ePrivacyConsentAVL;
    }

    public boolean getIsGDPREnabled() {
        return mIsGDPREnabled;
    }

    /**
     * @return The consent string for the global vendor list, if any.
     */
    @Nullable
    public String getEPrivacyConsentGVL() {
        return mEPrivacyConsentGVL;
    }

    /**
     * @return The consent string for the additional vendor list, if any.
     */
    @Nullable
    public String getEPrivacyConsentAVL() {
        return mEPrivacyConsentAVL;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        // instanceof rejects null and lets a subclass instance compare equal.
        if (!(other instanceof EPrivacyConsentData)) {
            return false;
        }
        final EPrivacyConsentData that = (EPrivacyConsentData) other;
        // Objects.equal treats two null strings as equal, so EMPTY equals any instance built with
        // false, null and null.
        return mIsGDPREnabled == that.mIsGDPREnabled
                && Objects.equal(mEPrivacyConsentGVL, that.mEPrivacyConsentGVL)
                && Objects.equal(mEPrivacyConsentAVL, that.mEPrivacyConsentAVL);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal instances always get equal
        // hash codes.
        return Objects.hashCode(mIsGDPREnabled, mEPrivacyConsentGVL, mEPrivacyConsentAVL);
    }

    @Override
    public String toString() {
        // Includes the consent strings themselves, so logged output carries them.
        return MoreObjects.toStringHelper(this)
                .add("isGDPREnabled", mIsGDPREnabled)
                .add("gvl", mEPrivacyConsentGVL)
                .add("avl", mEPrivacyConsentAVL)
                .toString();
    }
}
