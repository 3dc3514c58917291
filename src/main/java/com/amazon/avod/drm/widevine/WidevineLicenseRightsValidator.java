package com.amazon.avod.drm.widevine;

import com.amazon.avod.util.PlayerDLog;

import java.util.Map;

/**
 * Class responsible for validating the license rights map pulled by a Widevine client.
 * Validation includes scanning for expected keys in the map and returning a boolean as a result.
 */
public class WidevineLicenseRightsValidator {

    /**
     * Performs validation of the widevine license rights map
     * @param rightsMap - the rights map to be validated
     * @return true if no validation errors occurred
     *         false if validation failed
     */
    public static boolean validate(Map<String, Object> rightsMap) {
        return validateExpectedKeys(rightsMap);
    }

    /**
     * A null map throws at size(). Keys are checked in a fixed order, and the method stops at the
     * first missing one, so only that key is logged. A key mapped to null counts as missing.
     * Callers rely on a true result to read these values without null checks.
     */
    private static boolean validateExpectedKeys(Map<String, Object> rightsMap) {
        if (rightsMap.size() == 0) {
            PlayerDLog.errorf("Widevine rights map was empty");
            return false;
        }

        if (rightsMap.get(WidevineConstants.PLAY_ALLOWED) == null) {
            PlayerDLog.errorf("Widevine rights map did not contain the %s key", WidevineConstants.PLAY_ALLOWED);
            return false;
        }

        if (rightsMap.get(WidevineConstants.PERSIST_ALLOWED) == null) {
            PlayerDLog.errorf("Widevine rights map did not contain the %s key", WidevineConstants.PERSIST_ALLOWED);
            return false;
        }

        if (rightsMap.get(WidevineConstants.RENEW_ALLOWED) == null) {
            PlayerDLog.errorf("Widevine rights map did not contain the %s key", WidevineConstants.RENEW_ALLOWED);
            return false;
        }

        if (rightsMap.get(WidevineConstants.LICENSE_TYPE) == null) {
            PlayerDLog.errorf("Widevine rights map did not contain the %s key", WidevineConstants.LICENSE_TYPE);
            return false;
        }

        if (rightsMap.get(WidevineConstants.PLAYBACK_DURATION_REMAINING) == null) {
            PlayerDLog.errorf("Widevine rights map did not contain the %s key", WidevineConstants.PLAYBACK_DURATION_REMAINING);
            return false;
        }

        if (rightsMap.get(WidevineConstants.LICENSE_DURATION_REMAINING) == null) {
            PlayerDLog.errorf("Widevine rights map did not contain the %s key", WidevineConstants.LICENSE_DURATION_REMAINING);
            return false;
        }

        if (rightsMap.get(WidevineConstants.RENEWAL_SERVER_URL) == null) {
            // A missing renewal URL is optional. It is logged as a warning and does not fail
            // validation.
            PlayerDLog.warnf("Widevine rights map did not contain the %s key", WidevineConstants.RENEWAL_SERVER_URL);
        }

        return true;
    }

}
