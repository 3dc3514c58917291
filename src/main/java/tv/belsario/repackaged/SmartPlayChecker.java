/*
 * Picks the device to use before playback: one already connected to a screen, the local device, or
 * null. It also keeps a play counter that paces how often shouldShowSmartPlay returns true. check
 * and preCheck both run checkTargetDevice, but only check lets it advance the counter. preCheck
 * advances it once itself when the local device comes back and devices exist. The counter lives in
 * a static field or in BelsarioStorage, depending on whether persistence across sessions is
 * configured.
 */
package tv.belsario.repackaged;

import java.util.Locale;

import tv.belsario.api.SmartPlayCardVisibility;
import tv.belsario.api.SmartPlayOptions;
import tv.belsario.environment.Environment;
import tv.belsario.utils.Logger;

/**
 * Check if device needs to be reconnected and/or setup
 *
 */
public class SmartPlayChecker {

    private static final String TAG = "SmartPlayChecker";

    /**
     * Static, so it is shared by every instance and starts at zero in each new process.
     */
    private static int playCount = 0;

    private SmartPlayOptions options;

    /**
     * Check if setup is necessary and return the device to connect to, if relevant
     */
    public ScreenDevice check() {
        return checkTargetDevice(true);
    }

    public void setOptions(SmartPlayOptions options) {
        this.options = options;
    }

    // Returns the screen-connected device, ScreenDevice.getLocalDevice() or null
    private ScreenDevice checkTargetDevice(boolean incrementCount) {

        // result only feeds the log line at the end. Every branch that sets it falls through to
        // returning the local device.
        String result = null;
        Logger.i(TAG, "Smart Play CheckTargetDevice Started, shouldIncrementPlayCount = " + incrementCount);

        // Returns the screen-connected device if there is one. Returns null on force-show, in
        // repeat mode outside PHONE_CONNECTED, or when shouldShowSmartPlay is false. Returns
        // ScreenDevice.getLocalDevice() otherwise.
        if (!Environment.isConnectedToLocalNetwork()) {
            result = "Check -> Not Connected to the local network";
        } else {
            Logger.i(TAG, "Check -> Connected to the local network");

            ScreenDevice connectedDevice = InstanceHolder.getInstance().getScreenConnectedDevice();
            if (connectedDevice != null) {
                return connectedDevice;
            } else {

                Logger.i(TAG, "Check -> Device state is not SCREEN_CONNECTED");
                // Force-hide logs a reason and falls through to the local device.
                if (this.options != null && this.options.smartPlayCardVisibility == SmartPlayCardVisibility.SmartPlayCardVisibilityForceHide) {
                    result = "Check -> SmartPlayVisibility is Force Hide";
                } else if (this.options != null && this.options.smartPlayCardVisibility == SmartPlayCardVisibility.SmartPlayCardVisibilityForceShow) {
                    Logger.i(TAG, "Check -> SmartPlayVisibility is Force Show, isFromSmartNotificaiton = " + this.options.isFromSmartNotification);
                    // Force-show resets the counter and returns null, whatever the device count or
                    // frequency.
                    updatePlayCount();
                    return null;
                } else if (DeviceManager.getInstance().getDeviceCount() == 0) {
                    result = "Check -> Allowed device count is zero";
                } else if (ConfigFacade.getInstance().getSmartPlayCardFrequency() > 0) {
                    if (ConfigFacade.getInstance().isSmartPlayRepeatedUntilDeviceSelected()) {
                        Logger.i(TAG, "Check -> Smart Play Repeat until user selected is set");
                        // In repeat mode, only the PHONE_CONNECTED state can yield the local
                        // device; any other state returns null.
                        if (InstanceHolder.getInstance().getState() == DeviceStateManager.ConnectionState.PHONE_CONNECTED) {
                            boolean shouldShowSmartPlay = shouldShowSmartPlay(incrementCount);
                            if (shouldShowSmartPlay) {
                                return ScreenDevice.getLocalDevice();
                            }
                        }
                        return null;
                    } else {
                        Logger.i(TAG, "Check -> Smart Play Repeat until user selected is not set");
                        boolean shouldShowSmartPlay = shouldShowSmartPlay(incrementCount);
                        if (shouldShowSmartPlay) {
                            return ScreenDevice.getLocalDevice();
                        }
                        return null;
                    }
                } else {
                    result = "Check -> Smart Play Frequency is set to zero";
                }
            }
        }
        Logger.i(TAG, result);
        return ScreenDevice.getLocalDevice();
    }

    public boolean shouldShowSmartPlay(boolean isFirstTry) {

        int nPlays = -1;
        int smartPlayFrequency = ConfigFacade.getInstance().getSmartPlayCardFrequency();
        // A frequency of zero or less means the check always passes and the counter is left
        // untouched.
        if (smartPlayFrequency <= 0) {
            Logger.i(TAG, "Smart Play Frequency is less or equal to zero");
            return true;
        }

        if (ConfigFacade.getInstance().isSmartPlayPersistedAcrossSessions()) {
            Logger.i(TAG, "Persistence across sessions is set");
            nPlays = BelsarioStorage.getSmartPlayCount();
            // The stored value stays below the frequency. Example: frequency 3 and stored 2 give
            // storedCount 0; with repeat mode nPlays is 0 (false), otherwise nPlays is the old
            // value 2 (true).
            int storedCount = (nPlays + 1) % smartPlayFrequency;
            if (ConfigFacade.getInstance().isSmartPlayRepeatedUntilDeviceSelected()) {
                nPlays = storedCount;
            }

            // Only a first try writes the advanced count back, so repeated checks within one play
            // do not move it.
            if (isFirstTry) {
                BelsarioStorage.setSmartPlayCount(storedCount);
            }
        } else {
            Logger.i(TAG, "Persistence across sessions is not set");
            Logger.i(TAG, "SmartPlay Count before " + playCount);
            // Example with frequency 3, starting from 0 without repeat mode: nPlays runs 0, 1, 2,
            // 0, giving false, true, true, false. Repeat mode looks one step ahead, giving 1, 2,
            // 0.
            nPlays = playCount % smartPlayFrequency;
            if (ConfigFacade.getInstance().isSmartPlayRepeatedUntilDeviceSelected()) {
                nPlays = (playCount + 1) % smartPlayFrequency;
            }
            if (isFirstTry) {
                playCount++;
            }
            Logger.i(TAG, "SmartPlay Count after " + playCount);
        }

        Logger.v(TAG, String.format(Locale.US, "nPlays = %d | smartPlayFrequency = %d", nPlays, smartPlayFrequency));

        if (nPlays != 0) {
            return true;
        } else {
            return false;
        }

    }

    public SmartPlayOptions getOptions() {
        return this.options;
    }

    public ScreenDevice preCheck() {
        Logger.i(TAG, "Smart Play preCheckTargetDevice is called");
        // Passing false keeps checkTargetDevice from advancing the counter. The single advance
        // below happens only when devices exist, and its result is discarded.
        ScreenDevice result = checkTargetDevice(false);
        // == compares references, so this matches only if ScreenDevice.getLocalDevice() returns the same
        // instance each time.
        if (result == ScreenDevice.getLocalDevice()) {
            if(DeviceManager.getInstance().getDeviceCount() > 0) {
                shouldShowSmartPlay(true);
            }
            return ScreenDevice.getLocalDevice();
        }
        return result;
    }

    public void updatePlayCount() {
        // Resets the count to 0 in repeat mode and to 1 otherwise. With a frequency above 1, the
        // next shouldShowSmartPlay returns true in every mode. For example, frequency 3 gives
        // nPlays 1 in both the in-memory and the persisted counter.
        int newPlayCount = ConfigFacade.getInstance().isSmartPlayRepeatedUntilDeviceSelected() ? 0 : 1;

        if (!ConfigFacade.getInstance().isSmartPlayPersistedAcrossSessions()) {
            playCount = newPlayCount;
        } else {
            BelsarioStorage.setSmartPlayCount(newPlayCount);
        }
    }

}
