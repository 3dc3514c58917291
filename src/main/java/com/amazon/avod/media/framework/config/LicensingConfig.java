package com.amazon.avod.media.framework.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.LicenseError;
import com.amazon.avod.util.BetaConfigProvider;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * A set of config items related to property licensing and the DRM platform.
 */
public class LicensingConfig extends MediaConfigBase {

    /**
     * Default DRM call timeout.
     */
    private final TimeSpan DEFAULT_DRM_TIMEOUT = TimeSpan.fromSeconds(30);

    /**
     * Timeout for server call.
     */
    private final TimeConfigurationValue mCallTimeout =
            newTimeConfigurationValue(
                    "drm_playreadyCallTimeoutMilliseconds",
                    DEFAULT_DRM_TIMEOUT,
                    TimeUnit.MILLISECONDS
            );

    /**
     * Whether to fail when the server sends back a license that does not match the entitlement we requested.
     */
    private final ConfigurationValue<Boolean> mKeyIdMismatchDetectionEnabled =
            newBooleanConfigValue("drm_playreadyKeyIdMismatchDetectionEnabled", true);

    /**
     * A list of the DRM errors that are best resolved by resetting the DRM framework before retrying.
     */
    private final ConfigurationValue<Set<String>> mErrorsToSuggestDrmResetFor =
            newSemicolonDelimitedStringSetConfigurationValue("drm_playreadyErrorsToSuggestDrmResetFor", new String[]{
            Integer.toString(LicenseError.DRM_E_SECURESTORE_CORRUPT.getIntegerErrorCode()),
            Integer.toString(LicenseError.DRM_E_INVALIDLICENSESTORE.getIntegerErrorCode()),
            Integer.toString(LicenseError.DRM_E_DEVCERTREADERROR.getIntegerErrorCode()),
            Integer.toString(LicenseError.DRM_E_DSTCORRUPTED.getIntegerErrorCode()),
            Integer.toString(LicenseError.DRM_E_DSTBLOCKMISMATCH.getIntegerErrorCode()),
            Integer.toString(LicenseError.DRM_E_DISKSPACE_ERROR.getIntegerErrorCode())
    });

    /*
     * The length factor we use to calculate how long non-started Widevine rentals remains active
     **/
    private final ConfigurationValue<Long> mWidevineNonStartedRentalFactorInSeconds =
            newLongConfigValue("playback_widevineNonStartedRentalFactorInSeconds", TimeUnit.HOURS.toSeconds(12));


    /**
     * This is the non-beta key. On beta builds the getter reads the ForBeta key instead, so the
     * two are never combined. The defaults differ: true here, false for beta.
     */
    private final ConfigurationValue<Boolean> mIsSoftwarePlayReadyChallengeReplaySupported =
            newBooleanConfigValue("playback_isSoftwarePlayReadyChallengeReplaySupported", true);
    
    /**
     * Beta version of configuration for determining if the feature is enabled or not.
     */
    private final ConfigurationValue<Boolean> mIsSoftwarePlayReadyChallengeReplaySupportedForBeta =
            newBooleanConfigValue("playback_isSoftwarePlayReadyChallengeReplaySupportedForBeta", false);


    /**
     * This and the next three switches default to true, so they stay on unless the server turns
     * them off.
     */
    private final ConfigurationValue<Boolean> mIsLicenseRightsValidationEnabled =
            newBooleanConfigValue("playback_isLicenseRightsValidationEnabled", true);

    private final ConfigurationValue<Boolean> mResetDrmOnClearDataEnabled =
            newBooleanConfigValue("playback_resetDrmOnClearDataEnabled", true);

    private final ConfigurationValue<Boolean> mResetDrmForExternalCallersEnabled =
            newBooleanConfigValue("playback_resetDrmForExternalCallersEnabled", true);

    private final ConfigurationValue<Boolean> mIsAndroidDrmFrameworkChallengeReplaySupported =
            newBooleanConfigValue("playback_isAndroidDrmFrameworkChallengeReplaySupported", true);

    /**
     * The beta counterpart defaults to false, so beta builds have replay off unless the server
     * enables it.
     */
    private final ConfigurationValue<Boolean> mIsAndroidDrmFrameworkChallengeReplaySupportedForBeta =
            newBooleanConfigValue("playback_isAndroidDrmFrameworkChallengeReplaySupportedForBeta", false);

    /**
     * Singleton lifecycle.
     */
    private LicensingConfig() { }

    /**
     * The Holder at the bottom builds the instance on the first call.
     */
    public static LicensingConfig getInstance() {
        return LicensingConfig.Holder.INSTANCE;
    }

    /**
     * Get call timeout for DRM server calls.
     * @return call timeout used for DRM server calls
     */
    public TimeSpan getCallTimeout() {
        // The key stores milliseconds, so the 30-second default is stored as 30000 and converted
        // back to a TimeSpan here.
        return mCallTimeout.getValue();
    }

    /**
     * @return true if the DRM layer should validate that the downloaded license is actually authorized
     * by the entitlement data we fetched, by throwing an exception for mismatched key ids.
     */
    public boolean getKeyIdMismatchDetectionEnabled() {
        return mKeyIdMismatchDetectionEnabled.getValue();
    }

    /**
     * The set of DRM errors that we think may be better resolved via a DRM reset if they are seen when loading a license.
     */
    public Set<Integer> getErrorsToSuggestDrmResetFor() {
        // A new set is built on every call. Entries that fail to parse are skipped with a warning.
        return createIntegerSetFromConfigurationValueStringSet(mErrorsToSuggestDrmResetFor);
    }

    /**
     * Get the length factor we use to calculate how long is the non-started Widevine rental license active for
     * @return value of license duration factor scaled in seconds
     */
    public long getWidevineNonStartedRentalFactorInSeconds() {
        // The default is 12 hours expressed in seconds, which is 43200.
        return mWidevineNonStartedRentalFactorInSeconds.getValue();
    }

    public boolean isSoftwarePlayReadyChallengeReplaySupported() {
        // Beta status is checked on every call, and only the beta key applies on beta builds.
        if (BetaConfigProvider.getInstance().provideBetaConfig().isBeta()) {
            return mIsSoftwarePlayReadyChallengeReplaySupportedForBeta.getValue();
        }
        return mIsSoftwarePlayReadyChallengeReplaySupported.getValue();
    }

    public boolean isLicenseRightsValidationEnabled() {
        return mIsLicenseRightsValidationEnabled.getValue();
    }

    public boolean isResetDrmOnClearDataEnabled() {
        return mResetDrmOnClearDataEnabled.getValue();
    }

    public boolean isResetDrmForExternalCallersEnabled() {
        return mResetDrmForExternalCallersEnabled.getValue();
    }

    public boolean isAndroidDrmFrameworkChallengeReplaySupported() {
        if (BetaConfigProvider.getInstance().provideBetaConfig().isBeta()) {
            return mIsAndroidDrmFrameworkChallengeReplaySupportedForBeta.getValue();
        }
        return mIsAndroidDrmFrameworkChallengeReplaySupported.getValue();
    }

    private static class Holder {
        static final LicensingConfig INSTANCE = new LicensingConfig();
    }
}
