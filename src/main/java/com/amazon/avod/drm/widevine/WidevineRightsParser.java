package com.amazon.avod.drm.widevine;

import com.amazon.avod.drm.DrmStoredRightsOrError;
import com.amazon.avod.drm.db.DrmStoredRights;
import com.amazon.avod.media.framework.config.LicensingConfig;
import com.amazon.avod.media.framework.error.LicenseError;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Helper class to parse rights from license response.
 */
public class WidevineRightsParser {

    /**
     * Content problems come back as an error result, not an exception. The checks run in this
     * order: validity, play permission, license type, numeric durations, then expiry. The first
     * failure decides the error code.
     */
    @Nonnull
    public static DrmStoredRightsOrError parse(@Nonnull Map<String, Object> rightsMap) {

        Preconditions.checkNotNull(rightsMap, "rights map must be nonnull");

        // validate rights map for expected values and keys
        if (!WidevineLicenseRightsValidator.validate(rightsMap)) {
            return new DrmStoredRightsOrError(LicenseError.INVALID_RIGHTS_MAP, "Rights map is not valid");
        }

        // check if play is allowed, else, return an error
        if (!checkPlaybackAllowed(rightsMap)) {
            return new DrmStoredRightsOrError(LicenseError.RIGHTS_PLAYBACK_NOT_ALLOWED, "License does not allow playback");
        }

        // grab the license type out of the rights map, and determine if it is valid, else, return an error
        final String licenseType = rightsMap.get(WidevineConstants.LICENSE_TYPE).toString();
        if (!licenseType.equalsIgnoreCase(WidevineLicenseType.LICENSE_TYPE_OFFLINE) &&
                !licenseType.equalsIgnoreCase(WidevineLicenseType.LICENSE_TYPE_STREAMING)) {
            String reason = String.format(Locale.US,
                    "Invalid Widevine license type %s", licenseType);
            PlayerDLog.errorf(reason);
            return new DrmStoredRightsOrError(LicenseError.INVALID_LICENSE_TYPE, reason);
        }

        // grab playback and license durations out of rights map and parse as longs
        long playbackDurationRemainingInSeconds;
        long licenseDurationRemainingInSeconds;
        try {
            // The toString of each value must be a plain decimal long. For example, "3600" parses,
            // but "3600.0" or a value beyond the long range throws and becomes
            // LICENSE_PARSING_FAILED.
            playbackDurationRemainingInSeconds =
                    Long.parseLong(rightsMap.get(WidevineConstants.PLAYBACK_DURATION_REMAINING).toString());
            licenseDurationRemainingInSeconds =
                    Long.parseLong(rightsMap.get(WidevineConstants.LICENSE_DURATION_REMAINING).toString());
        } catch (NumberFormatException exception) {
            String reason = String.format(Locale.US,
                    "Exception when parsing playback or license durations: %s", exception);
            PlayerDLog.errorf(reason);
            return new DrmStoredRightsOrError(LicenseError.LICENSE_PARSING_FAILED, reason);
        }

        // This combined check must stay ahead of the two single checks. Otherwise a license with
        // both clocks expired would report only the playback-clock error.
        if (playbackDurationRemainingInSeconds <= 0 && licenseDurationRemainingInSeconds <= 0) {
            String reason = String.format(Locale.US,
                "Expired license: Invalid or expired playback and license durations returned, " + "playbackDurationRemainingInSeconds: %d, licenseDurationRemainingInSeconds: %d",
                playbackDurationRemainingInSeconds, licenseDurationRemainingInSeconds);
            PlayerDLog.errorf(reason);
            return new DrmStoredRightsOrError(LicenseError.LICENSE_RIGHTS_EXPIRED, reason);
        }

        if (playbackDurationRemainingInSeconds <= 0) {
            String reason = String.format(Locale.US,
                "Expired license: Invalid or expired playback duration returned, " + "playbackDurationRemainingInSeconds: %d",
                playbackDurationRemainingInSeconds);
            PlayerDLog.errorf(reason);
            return new DrmStoredRightsOrError(LicenseError.LICENSE_RIGHTS_PLAYBACK_CLOCK_EXPIRED, reason);
        }

        if (licenseDurationRemainingInSeconds <= 0) {
            String reason = String.format(Locale.US,
                    "Expired license: Invalid or expired license duration returned, licenseDurationRemainingInSeconds: %d",
                    licenseDurationRemainingInSeconds);
            PlayerDLog.errorf(reason);
            return new DrmStoredRightsOrError(LicenseError.LICENSE_RIGHTS_LICENSE_CLOCK_EXPIRED, reason);
        }

        // The rental factor must be non-zero or the modulo throws ArithmeticException. With a
        // factor of 3600, a playback duration of 172800 has remainder 0 and is treated as
        // expires-after-first-use. A duration of 172801 becomes a fixed-period license.
        final long rentalFactorInSeconds = LicensingConfig.getInstance().getWidevineNonStartedRentalFactorInSeconds();
        final boolean isExpirationAfterFirstUse = (playbackDurationRemainingInSeconds % rentalFactorInSeconds == 0);
        // This is the shorter of the two clocks. For example, a license of 2592000 and playback of
        // 172800 give 172800.
        final long licenseValidInSeconds = Math.min(licenseDurationRemainingInSeconds, playbackDurationRemainingInSeconds);

        final DrmStoredRights drmStoredRights;
        // The eternal check comes first because Long.MAX_VALUE can also be an exact multiple of
        // the rental factor.
        if (playbackDurationRemainingInSeconds == Long.MAX_VALUE && licenseDurationRemainingInSeconds == Long.MAX_VALUE) {
            // both durations at their maximum mean the license never expires
            drmStoredRights = getEternalLicense();
        } else if (isExpirationAfterFirstUse) {
            // License stays valid after first use for the period of "rental window"
            drmStoredRights = getExpiresAfterFirstUseLicense(licenseDurationRemainingInSeconds, licenseValidInSeconds);
        } else {
            // The window starts now and runs for the shorter of the two clocks.
            drmStoredRights = getFixedPeriodLicense(licenseValidInSeconds);
        }

        return new DrmStoredRightsOrError(drmStoredRights);
    }

    private static boolean checkPlaybackAllowed(final Map<String, Object> rightsMap) {
        String playAllowedValue = rightsMap.get(WidevineConstants.PLAY_ALLOWED).toString();
        // Only "true", in any letter case, permits playback. Values such as "1" or "yes" are
        // denied.
        if (!playAllowedValue.equalsIgnoreCase("True")) {
            PlayerDLog.devf("The rights map %s key does not allow playback with the value set to: %s",
                    WidevineConstants.PLAY_ALLOWED, playAllowedValue);
            return  false;
        }
        return true;
    }

    /**
     * Helper method to create an eternal License.
     */
    static DrmStoredRights getEternalLicense() {
        PlayerDLog.logf("UNLIM license: valid for all time");
        return DrmStoredRights.newEternalLicense();
    }

    /**
     * Helper method to create a fixed-period License.
     * Counts on the supplied durationInSeconds to offset the current UTC time.
     */
    static DrmStoredRights getFixedPeriodLicense(final long durationInSeconds) {
        // The result is an absolute expiry in epoch seconds. For example, a current time of
        // 1000000 plus 3600 gives 1003600.
        final long expirationInSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) + durationInSeconds;
        PlayerDLog.logf("UNTIL license: valid until %s", new Date(TimeUnit.SECONDS.toMillis(expirationInSeconds)));
        return DrmStoredRights.newFixedPeriodLicense(expirationInSeconds);
    }

    /**
     * Helper method to create a license with expiration-after-first-use behavior.
     * The first duration offsets the current time to give the license expiration, and the second
     * duration gives how long playback is allowed once started, converted to hours.
     */
    static DrmStoredRights getExpiresAfterFirstUseLicense(final long playbackDurationInSeconds, final long rentalDurationInSeconds) {
        final long currentTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        final long licenseExpirationInSeconds;
        // Adding near Long.MAX_VALUE would wrap to a negative time. The sum is made only when it
        // fits, and otherwise the expiry is pinned to Long.MAX_VALUE.
        if (playbackDurationInSeconds < (Long.MAX_VALUE - currentTimeInSeconds)) {
            licenseExpirationInSeconds = currentTimeInSeconds + playbackDurationInSeconds;
        } else {
            // indicate that the license never expires
            licenseExpirationInSeconds = Long.MAX_VALUE;
        }

        // toHours truncates, so 172800 gives 48 and 5399 gives 1.
        final long playbackValidInHours = TimeUnit.SECONDS.toHours(rentalDurationInSeconds);
        PlayerDLog.logf("EXPIRATION_AFTER_FIRST_USE license: playback valid for %s hours, license valid until %s",
                playbackValidInHours, new Date(TimeUnit.SECONDS.toMillis(licenseExpirationInSeconds)));
        return DrmStoredRights.newExpiresAfterFirstUseLicense(licenseExpirationInSeconds, playbackValidInHours);
    }
}
