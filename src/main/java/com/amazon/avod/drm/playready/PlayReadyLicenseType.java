package com.amazon.avod.drm.playready;

/**
 * An enum type that identifies the set of constraints covered by a playback license.
 * The enum allows us to clearly distinguish the types that we expect vs. the types we don't expect.
 */
public enum PlayReadyLicenseType {
    /**
     * The expected flag drives the Category check. NORIGHT counts as expected and passes it, while
     * every COUNT variant and codes 10 to 13 fail it.
     */
    NORIGHT(0, true, "Playback not permitted"),
    UNLIM(1, true, "Playback unlimited"), // No special or dynamic requirements (date, count)
    COUNT(2, false, "Playback valid <n> times"), // Number of playback times is limited
    FROM(3, true,  "Playback valid from <date>"), // Playback valid only on or after date specified
    UNTIL(4, true, "Playback valid until <date>"), // Playback valid only before or on date specified
    FROM_UNTIL(5, true, "Playback valid from <date> until <date>"), // Playback valid only on or after date1 and before date2
    // (date_from <= date_playback <= date_until)
    COUNT_FROM(6, false, "Playback valid <n> times from <date>"), // Number of playback times is limited and is only valid on or after date1
    COUNT_UNTIL(7, false, "Playback valid <n> times until <date>"), // Number of playback times is limited and is until date2
    COUNT_FROM_UNTIL(8, false, "Playback valid <n> times from <date> until <date>"), // Number of playback times is limited and must be before or
    // on date2 and after or on date1
    // (date1 <= date_playback <= date2)
    EXPIRATION_AFTER_FIRSTUSE(9, true, "Playback valid for <n> hours from first use"), // Expires after a certain number of hours after first use
    // of this right

    // These are not expected.
    FORCE_SYNC(10, false, "Internal error: unexpected code FORCE_SYNC"),
    NOT_FOUND(11, false, "Internal error: unexpected code NOT_FOUND"),
    ENTRY_MARKED_FOR_DELETION(12, false, "Internal error: unexpected code ENTRY_MARKED_FOR_DELETION"),
    INDEX_OUT_OF_RANGE(13, false, "Internal error: license type out of valid range"); // Value not within enum

    /**
     * Position i must hold the constant whose category code is i. INDEX_OUT_OF_RANGE is left out,
     * and its code 13 equals the array length used as the bound below.
     */
    private static final PlayReadyLicenseType[] TYPES_BY_INDEX = {
        NORIGHT,
        UNLIM,
        COUNT,
        FROM,
        UNTIL,
        FROM_UNTIL,
        COUNT_FROM,
        COUNT_UNTIL,
        COUNT_FROM_UNTIL,
        EXPIRATION_AFTER_FIRSTUSE,
        FORCE_SYNC,
        NOT_FOUND,
        ENTRY_MARKED_FOR_DELETION
    };

    /**
     * Constructor.
     * @param category value the enum instance is equal to
     * @param expected whether we expect that the client code could possibly receive this license type
     * @param displayName the display name to return
     */
    private PlayReadyLicenseType(final int category, final boolean expected, final String displayName) {
        mCategory = category;
        mExpected = expected;
        mDisplayName = displayName;
    }

    /**
     * @return The matching instance, or INDEX_OUT_OF_RANGE.
     * @param licenseType Category number, to be parsed relative to base 16.
     */
    public static PlayReadyLicenseType fromNumericString(final String licenseType) {
        final int index = Integer.parseInt(licenseType, 16);
        // Example: "C" gives 12, ENTRY_MARKED_FOR_DELETION. "D" or "-1" give INDEX_OUT_OF_RANGE,
        // and non-hex text throws NumberFormatException. Adding a type means raising
        // INDEX_OUT_OF_RANGE's code and extending the array in step.
        if (index >= 0 && index < INDEX_OUT_OF_RANGE.getCategoryCode()) {
            return TYPES_BY_INDEX[index];
        } else {
            return INDEX_OUT_OF_RANGE;
        }
    }

    /**
     * @return The category code for the license.
     */
    public int getCategoryCode() {
        return mCategory;
    }

    /**
     * @return Whether we expect that the client code could possibly receive this license type.
     */
    public boolean isExpected() {
        return mExpected;
    }

    /**
     * @return A readable description of the entry.
     */
    @Override
    public String toString() {
        // Returns the description rather than the constant name, so valueOf(toString()) does not
        // round-trip.
        return mDisplayName;
    }

    /** Category number. */
    private final int mCategory;

    /** Whether we expect that the client code could possibly receive this license type. */
    private final boolean mExpected;

    /** A readable description of the entry. */
    private final String mDisplayName;
}
