/*
 * Pairs the introduction card with the step behind it. The step pushes the device list to the card
 * through showDevices, and the card sends the user's pick, or its dismissal, back through the
 * callback.
 */
package tv.belsario.repackaged;

import java.util.List;

public interface CastIntroductionContract {

    /**
     * The cast introduction step behind the card: told which device the user picked.
     */
    interface DeviceCacheCallback extends CardDismissListener {
        void onDeviceSelected(ScreenDevice device);
    }

    /**
     * The cast introduction card: lists the known screen devices and is refreshed when they
     * change.
     */
    interface DeviceCacheListener extends Card<DeviceCacheCallback> {
        void showDevices(List<ScreenDevice> devices);
    }
}
