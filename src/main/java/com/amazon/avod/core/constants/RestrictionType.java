package com.amazon.avod.core.constants;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Each restrictionType has an internal restrictionType String and restrictionReason String that is returned by the server, they are
 * exposed here so that they can be used to distinguish the type of restriction on the UI.
 */
public enum RestrictionType {
    /**
     * Use: When age confirmation is needed.
     */
    NEEDS_AGE_CONFIRMATION("ageVerificationRequired", "adult"),
    /**
     * Use: When the user can watch age restricted content, but it must be verified.
     */
    NEEDS_AGE_VERIFICATION("ageVerificationRequired", "ageRestrictedRating"),
    /**
     * Use: When a PIN must be set up before rated content can be watched.
     */
    NEEDS_AGE_VERIFICATION_PIN_SETUP("pinSetupRequired", "rating"),
    /**
     * Use: When a PIN must be entered for age restricted content.
     */
    NEEDS_AGE_VERIFICATION_PIN_ENTRY("pinRequired", "ageRestrictedRating"),
    /**
     * Use: When a PIN must be entered because of the title's rating.
     * Action: Prompt the user for the PIN.
     */
    NEEDS_RATING_PIN_ENTRY("pinRequired", "rating"),
    /**
     * Use: When a PIN must be entered for a teen profile.
     * Action: Prompt the user for the PIN.
     */
    NEEDS_TEEN_PIN_ENTRY("pinRequired", "teenProfile"),
    /**
     * Use: When a purchase PIN is enabled.
     */
    NEEDS_WEBSITE_PURCHASE("pinRequired", "purchasePinEnabled"),
    /**
     * Use: When a PIN must be set up for time restricted content.
     */
    NEEDS_TIME_RESTRICTED_PIN_SETUP("pinSetupRequired", "timeRestrictedRating"),
    /**
     * Use: When a PIN must be entered for time restricted content.
     * Action: Prompt the user for the PIN.
     */
    NEEDS_TIME_RESTRICTED_PIN_ENTRY("pinRequired", "timeRestrictedRating"),
    /**
     * Use: Content restricted for child profiles.
     */
    CHILD_PROFILE_CONTENT_RESTRICTED("contentRestricted", "childProfile"),
    /**
     * Use: Occurs when title is not restricted.
     */
    NONE,
    /**
     * Use: When we don't know what is needed. We'll pull this from the server.
     */
    UNDETERMINED,
    /**
     * Use: When the restriction type is unknown.
     */
    OTHER_RESTRICTION,
    /**
     * Used when the user has previously passed PIN verification, so the PIN check can be bypassed.
     */
    BYPASS_PIN_PREVIOUSLY_VALIDATED;

    /**
     * NONE, UNDETERMINED, OTHER_RESTRICTION and BYPASS_PIN_PREVIOUSLY_VALIDATED carry no server
     * strings and are only set by the client.
     */
    private final String mRestrictionType;
    private final String mRestrictionReason;

    RestrictionType() {
        this("", "");
    }

    RestrictionType(@Nonnull final String restrictionType, @Nonnull final String restrictionReason) {
        // A constant declared with a null string fails when the enum class is first loaded, so
        // every getter result is non-null.
        this.mRestrictionType = Preconditions.checkNotNull(restrictionType, "restrictionType cannot be null");
        this.mRestrictionReason = Preconditions.checkNotNull(restrictionReason, "restrictionReason cannot be null");
    }

    String getRestrictionType() {
        return mRestrictionType;
    }

    String getRestrictionReason() {
        return mRestrictionReason;
    }

    public static RestrictionType forTypeString(@Nonnull final String restrictionTypeString, @Nonnull final String restrictionReasonString) {
        Preconditions.checkNotNull(restrictionTypeString, "restrictionTypeString");
        Preconditions.checkNotNull(restrictionReasonString, "restrictionReasonString");

        // The search runs in declaration order and the first constant matching both strings wins.
        // A new constant with the same type and reason pair as an earlier one would never be
        // returned. The ten server pairs declared above are all distinct.
        for (final RestrictionType checkRestrictionType : RestrictionType.values()) {
            if (checkRestrictionType.getRestrictionType().equals(restrictionTypeString)
                    && checkRestrictionType.getRestrictionReason().equals(restrictionReasonString)) {
                return checkRestrictionType;
            }
        }
        // An unrecognised pair never yields null. It maps to OTHER_RESTRICTION, which
        // blockedFromOtherServerRestriction treats as blocking.
        return OTHER_RESTRICTION;
    }

    /**
     * @param restrictionType Restriction types
     * @return True if user needs to confirm they are an adult.
     */
    public static boolean needsUserAgeConfirmation(final RestrictionType restrictionType) {
        return (restrictionType == RestrictionType.NEEDS_AGE_CONFIRMATION);
    }

    /**
     * @param restrictionType Restriction types
     * @return True if user must have their age verified.
     */
    public static boolean needsUserAgeVerification(final RestrictionType restrictionType) {
        return (restrictionType == RestrictionType.NEEDS_AGE_VERIFICATION);
    }

    /**
     * @param restrictionType Restriction types
     * @return True if user must setup parental control PIN.
     */
    public static boolean needsUserPinSetup(final RestrictionType restrictionType) {
        return (restrictionType == RestrictionType.NEEDS_AGE_VERIFICATION_PIN_SETUP);
    }

    /**
     * @param restrictionType Restriction type
     * @return True if user must setup a PIN for time restricted content.
     */
    public static boolean needsTimeRestrictedUserPinSetup(final RestrictionType restrictionType) {
        return (restrictionType == RestrictionType.NEEDS_TIME_RESTRICTED_PIN_SETUP);
    }


    /**
     * @param restrictionType Restriction type
     * @return True if the user needs to complete an external setup (age verification or PIN setup).
     */
    public static boolean needsExternalSetup(final RestrictionType restrictionType) {
        // NEEDS_AGE_CONFIRMATION is not included, so age confirmation alone does not count as
        // external setup or trigger needsServerRefresh.
        return needsUserAgeVerification(restrictionType) || needsUserPinSetup(restrictionType)
                || needsTimeRestrictedUserPinSetup(restrictionType);
    }

    /**
     * @param restrictionType Restriction type
     * @return True if user must enter the title pin in order to watch.
     */
    public static boolean needsTitlePinEntry(final RestrictionType restrictionType) {
        // NEEDS_WEBSITE_PURCHASE is also a "pinRequired" type but is not counted as a title PIN
        // entry.
        return restrictionType == RestrictionType.NEEDS_RATING_PIN_ENTRY || restrictionType == RestrictionType.NEEDS_TIME_RESTRICTED_PIN_ENTRY
                || restrictionType == RestrictionType.NEEDS_AGE_VERIFICATION_PIN_ENTRY || restrictionType == RestrictionType.NEEDS_TEEN_PIN_ENTRY;
    }

    /**
     * @param restrictionType Restriction type
     * @return True if need age verification title pin entry
     */
    public static boolean needsAgeVerificationTitlePinEntry (final RestrictionType restrictionType) {
        return(restrictionType == RestrictionType.NEEDS_AGE_VERIFICATION_PIN_ENTRY);
    }

    /**
     * @param restrictionType Restriction type
     * @return True if a user must enter a PIN for time restricted content.
     */
    public static boolean needsTimeRestrictedPinEntry(final RestrictionType restrictionType) {
        return (restrictionType == RestrictionType.NEEDS_TIME_RESTRICTED_PIN_ENTRY);
    }

    /**
     * Checks whether the given restriction indicates the content is FSK18.
     * @param restrictionType
     *  The restriction type to use when checking to see if the user needs FSK18.
     * @return
     *  True if the given RestrictionType requires functionality tied to FSK18 content.
     */
    public static boolean isFSK18Content(final RestrictionType restrictionType) {
        // This returns exactly the needsExternalSetup set, so changing that method changes this
        // answer too.
        return needsExternalSetup(restrictionType);
    }

    /**
     * A restriction type matches time-restricted content when an external setup is needed or a time restricted
     * PIN has to be entered.
     * @param restrictionType
     *  The restriction type to use when checking to see if the user has satisfied time-restricted requirements.
     * @return
     *  True if the given RestrictionType corresponds to time-restricted content.
     */
    public static boolean isTimeRestrictedContent(final RestrictionType restrictionType) {
        // Because needsExternalSetup is reused, age verification and rating PIN setup also count
        // as time-restricted here. NEEDS_TIME_RESTRICTED_PIN_ENTRY is the only entry type
        // included.
        return needsExternalSetup(restrictionType) || restrictionType == RestrictionType.NEEDS_TIME_RESTRICTED_PIN_ENTRY;
    }

    /**
     * A restriction type matches age-restricted content when it need's the user's age to be verified.
     * @param restrictionType
     *  The restriction type to use when checking to see if the user has satisfied age-restricted requirements.
     * @return
     *  True if the given RestrictionType corresponds to age-restricted content.
     */
    public static boolean isAgeRestrictedContent(final RestrictionType restrictionType) {
        // The time-restricted types and NEEDS_TEEN_PIN_ENTRY are not in this set, so they are not
        // treated as age-restricted.
        return restrictionType == RestrictionType.NEEDS_AGE_VERIFICATION || restrictionType == RestrictionType.NEEDS_AGE_VERIFICATION_PIN_SETUP
                || restrictionType == RestrictionType.NEEDS_RATING_PIN_ENTRY || restrictionType == RestrictionType.NEEDS_AGE_VERIFICATION_PIN_ENTRY;
    }

    /**
     * @param restrictionType
     *  The restriction type to use when checking to see whether the controller should try
     *  refreshing the request.
     * @return
     *  True if we should try refreshing our request for a title. False otherwise.
     */
    public static boolean needsServerRefresh(final RestrictionType restrictionType) {
        // UNDETERMINED is refreshed so the server can supply the real restriction. Every other
        // non-setup type, including OTHER_RESTRICTION, is not refreshed.
        return needsExternalSetup(restrictionType) || restrictionType == RestrictionType.UNDETERMINED;
    }

    /**
     * @param restrictionType
     *  Restriction Types returned by calls to the server
     * @return
     *  True if the user needs to be blocked from viewing content due to some 'other'
     *  type of restriction that is not a recognized restriction that is handled by the client.
     */
    public static boolean blockedFromOtherServerRestriction(final RestrictionType restrictionType) {
        return restrictionType == RestrictionType.OTHER_RESTRICTION;
    }

    /**
     * @param restrictionType
     *  Restriction Types returned by calls to the server
     * @return
     *  True if the user need's to be blocked from viewing due to a restriction rating.
     */
    public static boolean blockedFromViewingRestrictionRating (final RestrictionType restrictionType) {
        return restrictionType == RestrictionType.NEEDS_RATING_PIN_ENTRY;
    }

    /**
     * @param restrictionType
     *  Restriction type
     * @return
     *  If returned true we can bypass the PIN test and assume the customer has already authorized wth the device PIN
     */
    public static boolean bypassPINCheckAllowed (final RestrictionType restrictionType) {
        return restrictionType == RestrictionType.BYPASS_PIN_PREVIOUSLY_VALIDATED;
    }
}
