/*
 * Decides whether a playback failure should be reported as needing a device reboot. Media
 * exceptions whose integer error code appears in a configurable list become
 * DEVICE_REBOOT_REQUIRED, and all others keep their own external code. It also exposes one boolean
 * playback flag and is a lazily created singleton.
 */
package com.amazon.avod.playback.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.error.StandardErrorCode;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.error.MediaException;

import java.util.Set;

/**
 * Specialized configuration for errors that may be seen on any device for which a reboot is typically required to
 * clear the error.
 */
public class DeviceRebootErrorConfig extends MediaConfigBase {
    private static final String OMX_MEDIA_SERVER_DIED = "0xBAD00003";
    private static final String ANDROID_UNKNOWN_ERROR = "0x80000000";
    private static final String OMX_TIMEOUT = "0x80001011";

    /**
     * Semicolon-delimited list of codes written as hex strings. The three constants are only the
     * default entries used when no configured value replaces them.
     */
    private final ConfigurationValue<Set<String>> mErrorsToSuggestDeviceReboot = newSemicolonDelimitedStringSetConfigurationValue("errorsToSuggestDeviceReboot",
            OMX_MEDIA_SERVER_DIED,
            ANDROID_UNKNOWN_ERROR,
            OMX_TIMEOUT
    );

    private final ConfigurationValue<Boolean> mForwardPlaybackMetadataAvailableEventDuringRestart = newBooleanConfigValue(
            "playback_forwardPlaybackMetadataAvailableEventDuringRestart", true);

    public static DeviceRebootErrorConfig getInstance() {
        return Holder.INSTANCE;
    }

    private DeviceRebootErrorConfig() {
    }

    /**
     * Looks for a DeviceReboot error first, and failing to find, just returns the original error as an MediaErrorCode
     */
    public MediaErrorCode getPlaybackError(final MediaException exception) {
        // The string set is converted to Integers anew on every call. The lookup uses the
        // exception's integer code, so an entry only matches when it converts to the same numeric
        // value.
        if (getInstance().getErrorsToSuggestDeviceReboot().contains(exception.getIntegerErrorCode())) {
            return StandardErrorCode.DEVICE_REBOOT_REQUIRED;
        }
        return exception.getErrorCode().getExternalCode();
    }

    private Set<Integer> getErrorsToSuggestDeviceReboot() {
        return createIntegerSetFromConfigurationValueStringSet(mErrorsToSuggestDeviceReboot);
    }

    public boolean shouldForwardPlaybackMetadataAvailableEventDuringRestart() {
        return mForwardPlaybackMetadataAvailableEventDuringRestart.getValue();
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialisation
     * guarantees it is created once.
     */
    private static class Holder {
        private static final DeviceRebootErrorConfig INSTANCE = new DeviceRebootErrorConfig();
    }
}
