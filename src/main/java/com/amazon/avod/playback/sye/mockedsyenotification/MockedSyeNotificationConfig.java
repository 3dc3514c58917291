/*
 * A process-wide singleton holding two server-side boolean switches, both off by default. One
 * decides whether mocked notifications are sent at all; the other decides whether the generator
 * uses the V4 metadata template. The setters swap in a new value object under the same key, so
 * later reads see the change but objects that already cached a flag do not.
 */
package com.amazon.avod.playback.sye.mockedsyenotification;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;

public class MockedSyeNotificationConfig extends MediaConfigBase {
    private static final MockedSyeNotificationConfig mInstance = new MockedSyeNotificationConfig();
    // Configuration to send mocked SYE notification.
    private ConfigurationValue<Boolean> mIsMockedSyeNotificationEnabled = newBooleanConfigValue(
            "iva_mIsMockedSyeNotificationEnabled",
            false,
            ConfigType.SERVER);
    private ConfigurationValue<Boolean> mIsSendingV4MockedSyeNotification = newBooleanConfigValue(
            "iva_mIsSendingV4MockedSyeNotification", false, ConfigType.SERVER);

    public static MockedSyeNotificationConfig getInstance() {
        return mInstance;
    }

    private MockedSyeNotificationConfig() {
    }

    public boolean isSendingV4MockedSyeNotification() {
        return mIsSendingV4MockedSyeNotification.getValue();
    }

    public boolean isMockedSyeNotificationEnabled() {
        return mIsMockedSyeNotificationEnabled.getValue();
    }

    public void setMockedSyeNotificationEnabled(boolean set) {
        // Executors read this flag only in their constructor, so only executors created after this
        // call are affected.
        mIsMockedSyeNotificationEnabled =
                newBooleanConfigValue("iva_mIsMockedSyeNotificationEnabled", set);
    }

    public void setSendingV4MockedSyeNotification(boolean set) {
        // Generators read this flag when they are constructed, and the executor creates one per
        // run, so the change applies from the next run onward.
        mIsSendingV4MockedSyeNotification =
                newBooleanConfigValue("iva_mIsSendingV4MockedSyeNotification", set);
    }
}
