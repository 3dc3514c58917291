package com.amazon.avod.util;

/**
 * Type safe representation of all possible states of application visibility.
 */
public enum ApplicationVisibility {
    /**
     * Constructor arguments are (appInForeground, deviceActive). The constant names put device
     * state first, the arguments do not.
     */
    DEVICE_ACTIVE_IN_FOREGROUND(true, true),
    DEVICE_ACTIVE_IN_BACKGROUND(false, true),
    DEVICE_INACTIVE_IN_FOREGROUND(true, false),
    DEVICE_INACTIVE_IN_BACKGROUND(false, false);

    private final boolean mIsAppInForeground;
    private final boolean mIsDeviceActive;

    /**
     * Constructor - private. Used to instantiate all possible types of application visibility
     */
    private ApplicationVisibility(final boolean isAppInForeground, final boolean isDeviceActive) {
        mIsAppInForeground = isAppInForeground;
        mIsDeviceActive = isDeviceActive;
    }

    /**
     * @return true if the device is active, false otherwise
     */
    public boolean isDeviceActive() {
        return mIsDeviceActive;
    }

    /**
     * @return true if the application is in the foreground, false otherwise
     */
    public boolean isAppInForeground() {
        return mIsAppInForeground;
    }

    /**
     * Converts the raw primitive values of foreground and active to their representative type safe enum type
     *
     * @return an ApplicationVisibility representing application visibility state
     */
    public static ApplicationVisibility fromValues(final boolean isAppInForeground, final boolean isDeviceActive) {
        // All four boolean combinations are covered, so this never returns null and the constants
        // stay a one-to-one map of the flag pairs.
        if (isAppInForeground && isDeviceActive) {
            return DEVICE_ACTIVE_IN_FOREGROUND;
        } else if (isAppInForeground && !isDeviceActive) {
            return DEVICE_INACTIVE_IN_FOREGROUND;
        } else if (!isAppInForeground && isDeviceActive) {
            return DEVICE_ACTIVE_IN_BACKGROUND;
        } else {
            return DEVICE_INACTIVE_IN_BACKGROUND;
        }
    }
}
