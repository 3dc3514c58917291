package com.amazon.avod.media.playback.sonar;

import com.amazon.avod.content.event.SonarSwitchCDNMitigationEvent;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.event.SingleThreadedEventDispatcher;
import com.amazon.avod.sonarclientsdk.SonarMitigation;
import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface;
import com.amazon.video.sdk.sonar.SonarClientSDK;
import com.amazon.video.sdk.sonar.SonarMitigationListener;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This is responsible for capturing any mitigation performed by Sonar client SDK
 * and posting the appropriate content event for the same for downstream processing.
 */
public class SonarMitigationAdapter implements SonarMitigationListener {

    @Nonnull
    private SingleThreadedEventDispatcher mContentEventBus;
    @Nullable
    private SonarConfigInterface mSonarConfigInterface;
    @Nullable
    private SonarClientSDK mSonarClientSDK;
    private final boolean isEnabled;

    /**
     * @param contentEventBus
     *            bus on which the appropriate content event would be posted
     */
    public SonarMitigationAdapter(@Nonnull final SingleThreadedEventDispatcher contentEventBus) {
        // Convenience constructor that takes the Sonar SDK and its config from the MediaSystem
        // singleton.
        this(contentEventBus,
                MediaSystem.getInstance().getSonarClientSDK(),
                MediaSystem.getInstance().getSonarConfigInterface());
    }

    public SonarMitigationAdapter(@Nonnull final SingleThreadedEventDispatcher contentEventBus,
                                  @Nonnull final SonarClientSDK sonarClientSDK,
                                  @Nonnull final SonarConfigInterface sonarConfigInterface) {
        this.mContentEventBus = Preconditions.checkNotNull(contentEventBus, "contentEventBus");
        this.mSonarClientSDK = Preconditions.checkNotNull(sonarClientSDK, "sonarClientSDK");
        this.mSonarConfigInterface = Preconditions.checkNotNull(sonarConfigInterface, "sonarConfigInterface");

        // Computed once at construction. The listener is registered only when both the SDK and
        // player mitigations are enabled. Later config changes neither register nor unregister it.
        this.isEnabled = mSonarConfigInterface.isSonarSdkEnabled() && mSonarConfigInterface.isSonarPlayerMitigationsEnabled();
        if (isEnabled) {
            // isEnabled is assigned before this registration, so a callback arriving right away
            // sees the final value.
            mSonarClientSDK.registerMitigationListener(this);
        }
    }

    /**
     * Undoes the registration made in the constructor. Does nothing when the adapter was created
     * disabled.
     */
    public void terminate() {
        if (isEnabled && this.mSonarClientSDK != null) {
            this.mSonarClientSDK.unregisterMitigationListener(this);
        }
    }

    /**
     * This is called by Sonar client SDK once it has performed a mitigation.
     * Currently it handles one mitigation type viz switchCDN
     *
     * @param sonarMitigation The type of mitigation performed and the details as needed by the player
     */
    @Override
    public void onMitigation(final SonarMitigation sonarMitigation) {
        if (!isEnabled) {
            return;
        }

        // Only SwitchCDN produces an event. Every other mitigation type is dropped without notice.
        switch (sonarMitigation.getType()) {
            case SwitchCDN:
                handleSwitchCDNMitigation(sonarMitigation.getDetails());
                break;

            default:
                break;
        }
    }

    /**
     * Converts the details about the mitigation provided by the SDK and prepares Content event for the same
     * Posts the event on {@link #mContentEventBus}
     * @param details details about the mitigation performed
     */
    private void handleSwitchCDNMitigation(@Nullable final String details) {
        // The switch-CDN flag is read on every mitigation rather than cached like isEnabled.
        if (isEnabled
                && mSonarConfigInterface != null
                && mSonarConfigInterface.isSonarSwitchCDNMitigationEnabled())
        {
            // The event is stamped with the wall-clock time it was received here, in milliseconds.
            long now = System.currentTimeMillis();
            mContentEventBus.postEvent(
                    new SonarSwitchCDNMitigationEvent(TimeSpan.fromMilliseconds(now), details));
        }
    }
}
