/*
 * Key names looked up in a Widevine license rights map. The validator rejects a map that lacks any
 * key except RENEWAL_SERVER_URL, whose absence is only logged as a warning.
 */
package com.amazon.avod.drm.widevine;

/**
 * Container for constants related to Widevine
 */
public class WidevineConstants {

    public static final String PLAY_ALLOWED = "PlayAllowed";
    public static final String PERSIST_ALLOWED = "PersistAllowed";
    public static final String RENEW_ALLOWED = "RenewAllowed";
    public static final String LICENSE_TYPE = "LicenseType";
    public static final String PLAYBACK_DURATION_REMAINING = "PlaybackDurationRemaining";
    public static final String LICENSE_DURATION_REMAINING = "LicenseDurationRemaining";
    public static final String RENEWAL_SERVER_URL = "RenewalServerUrl";
}
