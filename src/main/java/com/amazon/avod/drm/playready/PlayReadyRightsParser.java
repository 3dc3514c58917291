/*
 * Turns the key/value map from a PlayReady constraints query into either stored rights or a typed
 * license error. parse first handles an "Error" entry and has the map validated. It then decodes
 * the hex-encoded date and count lists, shifts the first date by the gap between the DRM framework
 * clock and the system clock, and reads the license category. The category selects one of the
 * static handlers; they compare dates with the framework time (or the system clock when CurrTime
 * is absent) only to log, then build the matching DrmStoredRights. Most parse failures come back
 * as error results, but a category whose date or count total does not match throws
 * IllegalStateException.
 */
package com.amazon.avod.drm.playready;

import com.amazon.avod.drm.DrmStoredRightsOrError;
import com.amazon.avod.drm.db.DrmStoredRights;
import com.amazon.avod.media.framework.error.LicenseError;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Converts a PlayReady rights map into a {@link DrmStoredRightsOrError}.
 */
public class PlayReadyRightsParser {
    /**
     * Converts the given rights map into a {@link DrmStoredRightsOrError}.
     *
     * @param rightsMap The rights map as returned from the PlayReady framework
     * @return A pair representing either the valid parsed rights or an error describing why the map was not parseable
     */
    @Nonnull
    public static DrmStoredRightsOrError parse(
            @Nonnull final Map<String, Object> rightsMap) {
        // A null map fails fast with NullPointerException instead of being reported as an error
        // result.
        Preconditions.checkNotNull(rightsMap, "rights map must be nonnull");

        if (rightsMap.containsKey("Error")) {
            final String errorString = rightsMap.get("Error").toString();
            // The raw value is mapped to a LicenseError; only NO_ERROR lets parsing continue, and
            // every other value returns below without reading any other key.
            LicenseError error = LicenseError.fromErrorString(errorString);
            if (error != LicenseError.NO_ERROR) {
                String errorMessage = ERROR_NO_LICENSE_AVAILABLE;
                PlayerDLog.devf("The rights map contains an Error key with value \"%s\"", errorString);
                // UNKNOWN_PLAYREADY_ERROR keeps the raw string in the message, since no enum value
                // describes it; other known errors put the enum name in the message instead.
                if (error == LicenseError.UNKNOWN_PLAYREADY_ERROR) {
                    errorMessage = String.format(Locale.US, ERROR_UNRECOGNIZED_ERROR, errorString);
                    PlayerDLog.errorf(errorMessage);
                } else if (error == LicenseError.DRM_E_LICENSENOTFOUND) {
                    PlayerDLog.logf(ERROR_NO_LICENSE_AVAILABLE);
                    errorMessage = ERROR_NO_LICENSE_AVAILABLE;
                } else {
                    errorMessage = String.format(Locale.US, ERROR_RIGHTS_PARSING, error);
                    PlayerDLog.warnf(errorMessage);
                }
                // The message starts as the generic no-license text, and each branch above either
                // keeps it or replaces it before this return.
                return new DrmStoredRightsOrError(error, errorMessage);
            } else {
                // Surprise, the rights map contains an Error key but the value is not an error value.
                PlayerDLog.devf("The rights map incorrectly contains an Error key with a non-error value; ignoring");
                // This removes the entry from the caller's own map, so the caller no longer sees
                // the "Error" key after this call returns.
                rightsMap.remove("Error");
            }
        }

        // Later steps call toString() on the NumDates, NumCounts and Category entries without a
        // null check, so this check must run before any of them is read.
        if (!PlayReadyLicenseRightsValidator.validate(rightsMap)) {
            return new DrmStoredRightsOrError(LicenseError.INVALID_RIGHTS_MAP, ERROR_INVALID_RIGHTS_MAP);
        }

        // The number of dates stored in the license (hex encoded)
        final String numDatesString = rightsMap.get(KEY_NUM_DATES).toString();
        final int numDates;
        final Date[] licenseDates;
        try {
            // Counts are hex, so "2" gives 2 and "a" gives 10; the date keys read below are
            // one-based, datetime1 through datetimeN.
            numDates = Integer.parseInt(numDatesString, 16);
            licenseDates = new Date[numDates];
            for (int i = 0; i < numDates; ++i) {
                String datetime = "datetime" + Integer.toString(i + 1);
                Object obj = rightsMap.get(datetime);
                // A missing datetimeN key stops parsing with LICENSE_PARSING_FAILED and names the
                // missing key, rather than leaving a null slot in the array.
                if (obj == null || obj.toString() == null) {
                    String errorMessage = String.format(Locale.US, ERROR_NO_REQUIRED_KEY, datetime);
                    PlayerDLog.errorf(errorMessage);
                    return new DrmStoredRightsOrError(LicenseError.LICENSE_PARSING_FAILED, errorMessage);
                }
                licenseDates[i] = PlayReadyDate.javaDateFromPlayReadyDate(obj.toString());
            }
        } catch (NumberFormatException e) {
            // The catch covers the whole block, so a NumberFormatException from a date conversion
            // inside the loop is also reported with the NumDates text.
            final String errorMessage = String.format(Locale.US, ERROR_INVALID_NUMBER_OF_DATES, numDatesString);
            PlayerDLog.errorf(errorMessage);
            return new DrmStoredRightsOrError(LicenseError.LICENSE_PARSING_FAILED, errorMessage);
        }

        final String numCountsString = rightsMap.get(KEY_NUM_COUNT).toString();
        final int numCounts;
        final int[] licenseCounts;
        try {
            // Each CountN value is also hex: "30" parses to 48.
            numCounts = Integer.parseInt(numCountsString, 16);
            licenseCounts = new int[numCounts];
            for (int i = 0; i < numCounts; ++i) {
                String count = "Count" + Integer.toString(i + 1);
                Object obj = rightsMap.get(count);
                if (obj == null) {
                    String errorMessage = String.format(Locale.US, ERROR_INVALID_KEY_COUNT, count);
                    PlayerDLog.errorf(errorMessage);
                    // A missing CountN entry is reported as INVALID_KEY_COUNT and names that key,
                    // while the catch below names the NumCounts string even when the bad value was
                    // a CountN entry.
                    return new DrmStoredRightsOrError(LicenseError.INVALID_KEY_COUNT, errorMessage);
                }
                licenseCounts[i] = Integer.parseInt(obj.toString(), 16);
            }
        } catch (NumberFormatException e) {
            final String errorMessage = String.format(Locale.US, ERROR_INVALID_NUM_KEYS, numCountsString);
            PlayerDLog.errorf(errorMessage);
            return new DrmStoredRightsOrError(LicenseError.INVALID_KEY_COUNT, errorMessage);
        }

        // Time returned for the current date and time when constraints are retrieved. This currTime value is used
        // to evaluate whether the given licenses are expired or not.
        final Date drmFrameworkTime;
        final Object currentTime = rightsMap.get(KEY_CURRENT_TIME);
        if (currentTime != null) {
            // CurrTime is converted as an Android timestamp string, not with the PlayReady date
            // format used for the datetime entries.
            drmFrameworkTime = PlayReadyDate.javaDateFromAndroidTimeStamp(currentTime.toString());
            if (numDates > 0  && licenseDates[0] != null) {
                //We moving license start time backward in time based on the difference between drm framework clock time and android system clock.
                final Date licenseStartTime = licenseDates[0];
                // The framework-minus-system offset is subtracted from the first date. If the
                // framework clock runs 300000 ms (5 minutes) ahead of the system clock, the date
                // moves 5 minutes earlier. The first date is shifted whatever the category, so for
                // UNTIL licenses, and for EXPIRATION_AFTER_FIRSTUSE licenses with one date, this
                // shifts the expiration.
                licenseDates[0] = new Date(licenseStartTime.getTime() - (drmFrameworkTime.getTime() - System.currentTimeMillis()));
            }
        } else {
            // With no CurrTime, the handlers fall back to the system clock through
            // getCurrentTimeInMillis.
            drmFrameworkTime = null;
            PlayerDLog.warnf(ERROR_NO_REQUIRED_KEY, KEY_CURRENT_TIME);
        }


        PlayReadyLicenseType licenseType = null;
        final String licenseCategoryString =  rightsMap.get(KEY_CATEGORY).toString();
        try {
            // An unparseable category returns INVALID_LICENSE_TYPE; licenseType keeps its null
            // start only if the parse throws.
            licenseType = PlayReadyLicenseType.fromNumericString(licenseCategoryString);
        } catch(NumberFormatException e) {
            final String errorMessage = String.format(Locale.US, ERROR_INVALID_LICENSE_TYPE, licenseCategoryString);
            PlayerDLog.errorf(errorMessage);
            return new DrmStoredRightsOrError(LicenseError.INVALID_LICENSE_TYPE, errorMessage);
        }

        // NORIGHT returns NO_LICENSE_AVAILABLE before any date or count total is checked against
        // the category.
        if (licenseType == PlayReadyLicenseType.NORIGHT) {
            PlayerDLog.logf(ERROR_NO_LICENSE_AVAILABLE);
            return new DrmStoredRightsOrError(LicenseError.NO_LICENSE_AVAILABLE, ERROR_NO_LICENSE_AVAILABLE);
        }

        DrmStoredRights storedRights;

        if (licenseType == PlayReadyLicenseType.UNLIM) {
            // checkState throws IllegalStateException, which leaves parse as an exception rather
            // than becoming an error result.
            Preconditions.checkState(numDates == 0, "Invalid numDates value %s; must be 0 for UNLIM licenses", numDates);
            Preconditions.checkState(numCounts == 0, "Invalid numCounts value %s; must be 0 for UNLIM licenses", numCounts);
            storedRights = handleLicenseTypeUnlim();
        } else if (licenseType == PlayReadyLicenseType.FROM) {
            Preconditions.checkState(numDates == 1, "Invalid numDates value %s; must be 1 for FROM licenses", numDates);
            Preconditions.checkState(numCounts == 0, "Invalid numCounts value %s; must be 0 for FROM licenses", numCounts);
            storedRights = handleLicenseTypeFrom(licenseDates[0], drmFrameworkTime);
        } else if (licenseType == PlayReadyLicenseType.UNTIL) {
            Preconditions.checkState(numDates == 1, "Invalid numDates value %s; must be 1 for UNTIL licenses", numDates);
            Preconditions.checkState(numCounts == 0, "Invalid numCounts value %s; must be 0 for UNTIL licenses", numCounts);
            storedRights = handleLicenseTypeUntil(licenseDates[0], drmFrameworkTime);
        } else if (licenseType == PlayReadyLicenseType.FROM_UNTIL) {
            Preconditions.checkState(numDates == 2, "Invalid numDates value %s; must be 2 for FROM_UNTIL licenses", numDates);
            Preconditions.checkState(numCounts == 0, "Invalid numCounts value %s; must be 0 for FROM_UNTIL licenses", numCounts);
            storedRights = handleLicenseTypeFromUntil(licenseDates[0], licenseDates[1], drmFrameworkTime);
        } else if (licenseType == PlayReadyLicenseType.EXPIRATION_AFTER_FIRSTUSE) {
            // Zero, one or two dates are accepted here, and exactly one count gives the first-use
            // period.
            Preconditions.checkState(numDates <= 2, "Invalid numDates value %s; must be <= 2 for EXPIRATION_AFTER_FIRSTUSE licenses", numDates);
            Preconditions.checkState(numCounts == 1, "Invalid numCounts value %s; must be 1 for EXPIRATION_AFTER_FIRSTUSE licenses", numCounts);

            Date startTime = null;
            Date expirationTime = null;
            // Two dates are read as start then expiry, and a single date is the expiry; with none,
            // both stay null and the handler builds a license with no fixed expiry.
            if (numDates == 2) {
                startTime = licenseDates[0];
                expirationTime = licenseDates[1];
            } else if (numDates == 1) {
                expirationTime = licenseDates[0];
            }
            storedRights = handleLicenseTypeExpirationAfterFirstUse(startTime, expirationTime, licenseCounts[0], drmFrameworkTime);
        } else {
            // Any other category, including ones with a known enum value, is returned as
            // INVALID_LICENSE_TYPE.
            PlayerDLog.errorf("Unexpected license type: %s", licenseType);
            return new DrmStoredRightsOrError(LicenseError.INVALID_LICENSE_TYPE,
                    String.format(Locale.US, ERROR_UNEXPECTED_LICENSE_TYPE, licenseType));
        }
        return new DrmStoredRightsOrError(storedRights);
    }

    /**
     * UNLIM licenses can be trivially converted to {@link DrmStoredRights}.
     */
    @Nonnull
    static DrmStoredRights handleLicenseTypeUnlim() {
        PlayerDLog.logf("UNLIM license: valid for all time");
        // No clock is consulted, because an UNLIM license carries no dates.
        return DrmStoredRights.newEternalLicense();
    }

    /**
     * FROM licenses are treated as eternal; a start time in the future is only logged.
     */
    @Nonnull
    static DrmStoredRights handleLicenseTypeFrom(@Nonnull final Date startTime, final Date drmFrameworkTime) {
        PlayerDLog.logf("FROM license: valid from %s onward", startTime);
        final long timeInMillis = getCurrentTimeInMillis(drmFrameworkTime);
        // A start after the current time is logged as an error, but the license is still returned
        // as eternal.
        if (startTime.getTime() > timeInMillis) {
            PlayerDLog.errorf("Invalid FROM license: start time: %s is in the future, current time as returned by drm framework: %s, current system time: %s",
                                startTime, drmFrameworkTime, new Date());
        }
        return DrmStoredRights.newEternalLicense();
    }

    /**
     * Handle UNTIL type licenses and return a fixed period {@link DrmStoredRights}.
     */
    @Nonnull
    static DrmStoredRights handleLicenseTypeUntil(@Nonnull Date expirationTime, Date drmFrameworkTime) {
        PlayerDLog.logf("UNTIL license: valid until %s", expirationTime);
        final long timeInMillis = getCurrentTimeInMillis(drmFrameworkTime);
        // The milliseconds are truncated to whole seconds: 1700000000999 ms becomes 1700000000 s.
        final long expirationTimeInSecs = TimeUnit.MILLISECONDS.toSeconds(expirationTime.getTime());
        // An expiry in the past is only warned about, and the seconds passed on are still the real
        // expiry.
        if (expirationTime.getTime() < timeInMillis) {
            PlayerDLog.warnf("Surprising UNTIL license: expiry date %s is in the past, current time as returned by drm framework: %s, current system time: %s, "
                            + " creating a new fixedPeriodLicense with expiryTime as 0", expirationTime, drmFrameworkTime, new Date());
        }
        return DrmStoredRights.newFixedPeriodLicense(expirationTimeInSecs);
    }

    /**
     * Handle licenses of type FROM_UNTIL, and return a fixed period {@link DrmStoredRights}
     * ending at the expiration time. Start times in the future and expiration times in the
     * past are only logged.
     */
    @Nonnull
    static DrmStoredRights handleLicenseTypeFromUntil(
            @Nonnull final Date startTime, @Nonnull final Date expirationTime, final Date drmFrameworkTime) {
        PlayerDLog.logf("FROM_UNTIL license: valid from %s to %s, current time as returned from DRMSystem %s", startTime, expirationTime, drmFrameworkTime);
        // The framework time, or the system clock when it is null, is the reference for both
        // checks below; neither check changes the returned license.
        long timeInMillis = getCurrentTimeInMillis(drmFrameworkTime);

        if (startTime.getTime() > timeInMillis) {
            PlayerDLog.errorf("Invalid FROM_UNTIL license: start time %s is in the future, "
                            + "current time as returned by drm framework: %s, current system time: %s",
                    startTime, drmFrameworkTime, new Date());
        }

        // Only the expiration reaches the result; the start time is used solely for the log check
        // above.
        long expirationTimeInSecs = TimeUnit.MILLISECONDS.toSeconds(expirationTime.getTime());
        if (expirationTime.getTime() < timeInMillis) {
            PlayerDLog.warnf("Surprising FROM_UNTIL license: expiry date %s is in the past, "
                            + "current time as returned by drm framework: %s, current system time: %s",
                            expirationTime, drmFrameworkTime, new Date());
        }
        return DrmStoredRights.newFixedPeriodLicense(expirationTimeInSecs);
    }

    private static long getCurrentTimeInMillis(Date drmFrameworkTime) {
        final long timeInMillis;
        // The framework clock is preferred, so the comparisons match the time the DRM system used
        // when it returned the constraints.
        if (drmFrameworkTime == null) {
            timeInMillis = new Date().getTime();
        } else {
            timeInMillis = drmFrameworkTime.getTime();
        }
        return timeInMillis;
    }

    /**
     * Handle the EXPIRATION_AFTER_FIRSTUSE license, and return a {@link DrmStoredRights}.
     */
    @Nonnull
    static DrmStoredRights handleLicenseTypeExpirationAfterFirstUse(
            Date startTime, Date expirationTime, final int licenseCount, Date drmFrameworkTime) {
        // The log reads the count as hours before the even rounding below, so the logged figure
        // can be one less than the stored one.
        String logMessage = String.format(Locale.US,  "EXPIRATION_AFTER_FIRSTUSE license: valid for %s hours", licenseCount);

        if (startTime != null) {
            logMessage += String.format(Locale.US, " from %s", startTime.toString());
        }
        if (expirationTime != null) {
            logMessage += String.format(Locale.US, " until %s", expirationTime.toString());
        }
        logMessage += String.format(Locale.US, "current time as returned by drm framework: %s, current system time: %s", drmFrameworkTime, new Date());
        PlayerDLog.logf(logMessage);

        long timeInMillis = getCurrentTimeInMillis(drmFrameworkTime);
        // The start time may be null when fewer than two dates were given, so it is checked for
        // null before the future-start comparison.
        if (startTime != null && startTime.getTime() > timeInMillis) {
            PlayerDLog.errorf("Invalid EXPIRATION_AFTER_FIRSTUSE license: start time %s is in the future, "
                            + "current time as returned by drm framework: %s, current system time: %s",
                    startTime, drmFrameworkTime, new Date());
        }

        // -1 marks that no expiration date was given; it stays -1 unless an expiration date is
        // present.
        long expirationTimeInSecs = -1;
        if (expirationTime != null) {
            expirationTimeInSecs = TimeUnit.MILLISECONDS.toSeconds(expirationTime.getTime());
            if (expirationTime.getTime() < timeInMillis) {
                PlayerDLog.warnf("EXPIRATION_AFTER_FIRSTUSE license has expired without being played: "
                                + "expiry time was %s , current time as returned by drm framework: %s, current system time: %s",
                                expirationTime, drmFrameworkTime, new Date());
            }
        }

        // The license count is in hours; round it up to the nearest even number.
        int licenseCountInHours = (licenseCount % 2) == 0 ? licenseCount : licenseCount + 1;
        // An odd count rises by one and an even count stays: Count1 "2f" (47) becomes 48, and "30"
        // (48) stays 48.
        return DrmStoredRights.newExpiresAfterFirstUseLicense(expirationTimeInSecs, licenseCountInHours);
    }

    /**
     * Fixed map keys read by parse; the numbered datetimeN and CountN keys are built inline from
     * their one-based index.
     */
    private static final String KEY_NUM_DATES = "NumDates";
    private static final String KEY_NUM_COUNT = "NumCounts";
    private static final String KEY_CURRENT_TIME = "CurrTime";
    private static final String KEY_CATEGORY = "Category";
    /**
     * Format strings take one %s argument, the missing key or the rejected value.
     */
    private static final String ERROR_NO_REQUIRED_KEY = "Did not find expected key \"%s\" in getConstraints() response";
    private static final String ERROR_INVALID_RIGHTS_MAP = "Rights map is not valid";
    private static final String ERROR_INVALID_NUMBER_OF_DATES = "Invalid number of dates entry in the license: %s";
    private static final String ERROR_INVALID_NUM_KEYS = "Invalid number of keys in the license: %s";
    private static final String ERROR_INVALID_LICENSE_TYPE = "Invalid license type string: %s";
    private static final String ERROR_UNEXPECTED_LICENSE_TYPE = "Unexpected license type: %s";
    private static final String ERROR_RIGHTS_PARSING = "License error parsing rights: %s";
    private static final String ERROR_UNRECOGNIZED_ERROR = "Unrecognized error \"%s\" from PlayReady's getConstraints()";
    private static final String ERROR_INVALID_KEY_COUNT = "The license doesn't contain key count entry: %s";
    /**
     * Shared by the Error entry path, the license-not-found case and the NORIGHT case, so all
     * three give the same message.
     */
    private static final String ERROR_NO_LICENSE_AVAILABLE = "No license currently available for this content";
}
