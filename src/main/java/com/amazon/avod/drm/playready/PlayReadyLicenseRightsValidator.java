/*
 * Checks the attribute map read from an opened PlayReady license against what the player accepts,
 * returning a single pass or fail. The public validate entry point chains the private checks with
 * short-circuit AND, so the first failing check ends validation and later checks are neither run
 * nor logged. Each check reads one key, parses its value as base-16 text via toString, and either
 * logs or rejects it. Any NumberFormatException thrown by a check's parsing is caught once in
 * validate and turned into a false result.
 */
package com.amazon.avod.drm.playready;

import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Map;

/**
 * Rights Validator used for PlayReady license server responses.
 * Checks the values returned by PlayReady against what the player is expecting.
 */
public class PlayReadyLicenseRightsValidator {

    /**
     * Bit masks used only to name the set bits when logging a non-zero Vague value; they never
     * affect the result.
     */
    private static final int DRM_ASD_VAGUE = 0x00000001;
    private static final int DRM_ASD_OPL = 0x00000002;
    private static final int DRM_ASD_SAP = 0x00000004;
    private static final int DRM_ASD_MU_EXT_REST = 0x00000008;

    /**
     * Validate if the returned map conforms to the player's expectations.
     *
     * @param licenseAttributes license attributes which came from an opened DRM license server response.
     * @return a boolean which indicates to if the license has passed or not the validations.
     */
    public static boolean validate(final Map<String, Object> licenseAttributes) {
        // Throws IllegalStateException if "Error" maps to a non-null value, so callers must route
        // error maps elsewhere; an "Error" key mapped to null still passes.
        Preconditions.checkState(licenseAttributes.get("Error") == null, "Called with an error key in the rights map");

        try {
            // Order matters: a missing Category fails before Vague or NumDates are parsed, so a
            // malformed later value is never reached.
            return validateConstraintKeys(licenseAttributes) &&
                    validateConstraintStreamId(licenseAttributes) &&
                    validateConstraintCategory(licenseAttributes) &&
                    validateConstraintVagueness(licenseAttributes) &&
                    validateConstraintDates(licenseAttributes) &&
                    validateConstraintCounters(licenseAttributes);
        } catch (final NumberFormatException nfe) {
            // Covers every hex parse below, including Category inside fromNumericString and values
            // too large for an int, such as "100000000".
            PlayerDLog.errorf("Validation failed parsing string to a number with %s", nfe.getMessage());
        }

        return false;
    }

    /**
     * Always returns true: unknown keys are only logged, so new keys added by PlayReady never fail
     * validation.
     */
    private static boolean validateConstraintKeys(final Map<String, Object> licenseAttributes) {
        for (final Map.Entry<String, Object> keyValue : licenseAttributes.entrySet()) {
            final Object actual = keyValue.getValue();
            final String key = keyValue.getKey();

            // Keys matching the "datetime", "Count" and "Error" prefixes are accepted, so indexed
            // names such as "Count0" pass silently.
            if (!key.equals("StreamId") &&
                    !key.equals("Category") &&
                    !key.equals("Vague") &&
                    !key.equals("NumDates") &&
                    !key.equals("NumCounts") &&
                    !key.startsWith("datetime") &&
                    !key.startsWith("Count") &&
                    !key.startsWith("Error") &&
                    !key.equals("CurrTime")) {
                PlayerDLog.warnf("PlayReady's getConstraints() returned unknown key %s = \"%s\"", key, actual);
            }
        }

        return true;
    }

    private static boolean validateConstraintStreamId(final Map<String, Object> licenseAttributes) {
        // StreamId (hex encoded): a missing key is only a warning, any non-zero value fails validation.
        final Object actual = licenseAttributes.get("StreamId");

        if (actual == null) {
            PlayerDLog.warnf("PlayReady's getConstraints() did not return the %s key", "StreamId");
        } else {
            // Parsed as hex, so "0" passes, "1a" becomes 26 and fails, and "zz" throws
            // NumberFormatException, which validate catches.
            final int streamIdIntegerValue = Integer.parseInt(actual.toString(), 16);
            if (streamIdIntegerValue != 0) {
                PlayerDLog.errorf("PlayReady's getConstraints() returned %s = %s", "StreamId", streamIdIntegerValue);

                return false;
            }
        }

        return true;
    }

    private static boolean validateConstraintCategory(final Map<String, Object> licenseAttributes) {
        // Category (hex encoded): the general rule how this license can be used, see PlayReadyLicenseType.

        final Object actual = licenseAttributes.get("Category");

        if (actual == null) {
            PlayerDLog.errorf("PlayReady's getConstraints() did not return the %s key", "Category");
            return false;
        } else {
            // For example "1" maps to UNLIM (expected, passes), "2" to COUNT (not expected,
            // fails), and "e" (14) to INDEX_OUT_OF_RANGE, which also fails.
            final PlayReadyLicenseType licenseType = PlayReadyLicenseType.fromNumericString(actual.toString());
            if (licenseType.isExpected()) {
                return true;
            }

            PlayerDLog.errorf("Unexpected DRM license type: %s", licenseType);
            return false;
        }
    }

    private static boolean validateConstraintVagueness(final Map<String, Object> licenseAttributes) {
        // Vague (hex encoded), a bit set of:
        //  - DRM_ASD_VAGUE = 0x00000001
        //  - DRM_ASD_OPL =   0x00000002
        //  - DRM_ASD_SAP =   0x00000004
        //  - DRM_ASD_MU_EXT_REST = 0x00000008
        // Non-zero values are only logged.

        final Object actual = licenseAttributes.get("Vague");

        if (actual == null) {
            PlayerDLog.warnf("PlayReady's getConstraints() did not return the %s key", "Vague");
        } else {
            // Any non-zero value is tolerated; for example "5" logs DRM_ASD_VAGUE and DRM_ASD_SAP,
            // and the method still returns true.
            final int vagueIntegerValue = Integer.parseInt(actual.toString(), 16);
            if (vagueIntegerValue != 0) {
                PlayerDLog.devf(
                        "PlayReady's getConstraints() returned %s = %s ( %s%s%s%s)",
                        "Vague", vagueIntegerValue,
                        (vagueIntegerValue & DRM_ASD_VAGUE) != 0 ?      "DRM_ASD_VAGUE " : "",
                        (vagueIntegerValue & DRM_ASD_OPL) != 0 ?        "DRM_ASD_OPL " : "",
                        (vagueIntegerValue & DRM_ASD_SAP) != 0 ?        "DRM_ASD_SAP " : "",
                        (vagueIntegerValue & DRM_ASD_MU_EXT_REST) != 0 ? "DRM_ASD_MU_EXT_REST " : "");
            }
        }

        return true;
    }

    private static boolean validateConstraintDates(final Map<String, Object> licenseAttributes) {
        // NumDates (hex encoded): Number of date ranges [0..4].
        final Object actual = licenseAttributes.get("NumDates");

        if (actual == null) {
            PlayerDLog.errorf("PlayReady's getConstraints() did not return the %s key", "NumDates");
            return false;
        }

        final int numDatesIntegerValue = Integer.parseInt(actual.toString(), 16);
        // The lower bound catches a signed string: parseInt accepts "-1". Hex also matters here:
        // "4" passes, while "10" is 16 and fails.
        if (numDatesIntegerValue < 0 || numDatesIntegerValue > 4) {
            PlayerDLog.errorf("PlayReady's getConstraints() returned %s = %s; expected range 0-4", "NumDates", numDatesIntegerValue);
            return false;
        }

        return true;
    }

    private static boolean validateConstraintCounters(final Map<String, Object> licenseAttributes) {
        // NumCounts (hex encoded): Number of counters [0..4].
        final Object actual = licenseAttributes.get("NumCounts");

        if (actual == null) {
            PlayerDLog.errorf("PlayReady's getConstraints() did not return the %s key", "NumCounts");
            return false;
        }

        final int numCountsIntegerValue = Integer.parseInt(actual.toString(), 16);
        // Same 0 to 4 rule as NumDates; for example "3" passes and "5" fails. This is the last
        // check in the chain, so it runs only after every earlier one passed.
        if (numCountsIntegerValue < 0 || numCountsIntegerValue > 4) {
            PlayerDLog.errorf("PlayReady's getConstraints() returned %s = %s; expected range 0-4", "NumCounts", numCountsIntegerValue);
            return false;
        }

        return true;
    }
}
