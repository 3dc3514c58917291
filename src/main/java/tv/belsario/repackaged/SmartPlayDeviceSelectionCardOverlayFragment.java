/*
 * Specializes the cast-button overlay card for smart play by giving it its own screen name and
 * title choice. showTitle uses the notification title and subtitle from ConfigFacade only when the
 * controller is non-null and its smart play options are flagged as coming from a smart
 * notification. In every other case it falls back to the parent's titles.
 */
package tv.belsario.repackaged;

/**
 * Overlay device selection card shown for a requested video (smart play). Opened from a smart
 * notification it carries the smart-play titles, otherwise the default ones.
 */
public class SmartPlayDeviceSelectionCardOverlayFragment extends CastButtonDeviceSelectionCardOverlayFragment {

    @Override
    public String getScreenName() {
        // Reported instead of the parent's screen name.
        return "SMART_PLAY_DEVICE_SELECTION_OVERLAY_CARD";
    }

    @Override
    protected void showTitle() {
        PlayerContracts.PlayerCallback playerCallback = getController();
        if (playerCallback != null && playerCallback.getSmartPlayOptions().isFromSmartNotification) {
            deviceList.setTitleText(ConfigFacade.getInstance().getSmartPlayNotificationTitle());
            deviceList.setSubTitleText(ConfigFacade.getInstance().getSmartPlayNotificationSubtitle());
        } else {
            super.showTitle();
        }
    }
}
